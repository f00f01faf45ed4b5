/*
 * Reads and writes LibraryLessonAudioDownload as a JSON object with the keys id, isDownloaded and
 * downloadProgress. fromJson matches keys through options, decodes them with two primitive
 * delegates and builds the object only after all three keys were seen. toJson writes the same
 * three keys back in the same order.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class LibraryLessonAudioDownloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<LibraryLessonAudioDownload>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "isDownloaded", "downloadProgress"
    )

    /**
     * Primitive int delegate shared by id and downloadProgress.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(), "id"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(), "isDownloaded"
    )

    /**
     * No property has a default, so no masks are kept. A JSON null throws unexpectedNull at once,
     * and a missing key throws missingProperty after the object is closed. Unknown keys are
     * skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): LibraryLessonAudioDownload {
        var id: Int? = null
        var isDownloaded: Boolean? = null
        var downloadProgress: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> isDownloaded = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isDownloaded", "isDownloaded", reader)

                2 -> downloadProgress = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("downloadProgress", "downloadProgress", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LibraryLessonAudioDownload(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            isDownloaded = isDownloaded
                ?: throw Util.missingProperty("isDownloaded", "isDownloaded", reader),
            downloadProgress = downloadProgress
                ?: throw Util.missingProperty("downloadProgress", "downloadProgress", reader)
        )
    }

    /**
     * A null item throws rather than producing JSON null; callers needing that wrap the adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: LibraryLessonAudioDownload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("isDownloaded")
        booleanAdapter.toJson(writer, value.isDownloaded)
        writer.name("downloadProgress")
        intAdapter.toJson(writer, value.downloadProgress)
        writer.endObject()
    }

    /**
     * Debug label naming the target type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(LibraryLessonAudioDownload)"
    }
}
