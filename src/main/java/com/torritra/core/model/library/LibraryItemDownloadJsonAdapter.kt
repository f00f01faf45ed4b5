/*
 * Converts LibraryItemDownload to and from a Moshi JSON object with the keys id, isDownloaded and
 * downloadProgress. Reading matches each key by index against a fixed option list and holds each
 * value in a nullable local. It builds the model only after the whole object is consumed and all
 * three keys are present. Writing emits the same keys in the same order.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LibraryItemDownloadJsonAdapter(moshi: Moshi) : JsonAdapter<LibraryItemDownload>() {
    /**
     * The indices 0, 1 and 2 of these names are the branch numbers in fromJson, so reordering them
     * here alone would read values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "isDownloaded",
        "downloadProgress"
    )
    
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isDownloaded")
    
    override fun fromJson(reader: JsonReader): LibraryItemDownload {
        var id: Int? = null
        var isDownloaded: Boolean? = null
        var downloadProgress: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped. A repeated key overwrites the earlier value,
            // so the last one wins.
            when (reader.selectName(options)) {
                // A JSON null fails right away, while an absent key fails only after endObject.
                0 ->
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 ->
                    isDownloaded = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isDownloaded","isDownloaded", reader)
                2 ->
                    downloadProgress = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("downloadProgress","downloadProgress", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (isDownloaded == null) throw Util.missingProperty("isDownloaded", "isDownloaded", reader)
        if (downloadProgress == null) throw Util.missingProperty("downloadProgress", "downloadProgress", reader)
        // The constructor takes downloadProgress before isDownloaded, unlike the JSON key order.
        return LibraryItemDownload(id, downloadProgress, isDownloaded)
    }
    
    override fun toJson(writer: JsonWriter, value_: LibraryItemDownload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("isDownloaded")
        booleanAdapter.toJson(writer, value_.isDownloaded)
        writer.name("downloadProgress")
        intAdapter.toJson(writer, value_.downloadProgress)
        writer.endObject()
    }
    
    override fun toString(): String = "GeneratedJsonAdapter(LibraryItemDownload)"
}
