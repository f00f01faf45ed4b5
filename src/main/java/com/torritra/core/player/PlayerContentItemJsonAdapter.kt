/*
 * Converts PlayerContentItem to and from a JSON object through Moshi, handing each field's value
 * to a per-type adapter that is obtained once in the constructor. Reading walks the object's keys
 * by index into a fixed name table and fills nullable locals. It then builds the item in one of
 * two ways: a direct constructor call when inPlaylistType was present, or a reflective constructor
 * that takes a bitmask of parameters to default when it was absent. Writing emits all twelve
 * fields in a fixed order, and the cached constructor is the only state kept between calls.
 */
package com.torritra.core.player

import com.torritra.core.player.PlayerContract.PlayerType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayerContentItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayerContentItem>() {

    @Volatile
    private var constructorCache: Constructor<PlayerContentItem>? = null

    /**
     * The order of these names fixes the indexes that selectName returns, so the when branches in
     * fromJson must match it. Inserting a name here shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "lessonId",
        "audio",
        "lessonTitle",
        "lessonLevel",
        "courseTitle",
        "duration",
        "imageUrl",
        "isDownloaded",
        "courseId",
        "language",
        "source",
        "inPlaylistType"
    )

    /**
     * Shared by lessonId, duration and courseId; the name passed last does not limit which fields
     * use the adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "lessonId"
    )

    /**
     * Shared by audio, lessonTitle, lessonLevel, courseTitle, imageUrl and language.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "audio"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "isDownloaded"
    )

    private val playingSourceAdapter: JsonAdapter<PlayingSource> = moshi.adapter(
        PlayingSource::class.java,
        emptySet(),
        "source"
    )

    private val playerTypeAdapter: JsonAdapter<PlayerType> = moshi.adapter(
        PlayerType::class.java,
        emptySet(),
        "inPlaylistType"
    )

    /**
     * Keys may arrive in any order. An explicit JSON null for a known key throws at once, while an
     * absent required key throws only after the whole object is read, naming the first missing one
     * in parameter order.
     */
    override fun fromJson(reader: JsonReader): PlayerContentItem {
        var lessonId: Int? = null
        var audio: String? = null
        var lessonTitle: String? = null
        var lessonLevel: String? = null
        var courseTitle: String? = null
        var duration: Int? = null
        var imageUrl: String? = null
        var isDownloaded: Boolean? = null
        var courseId: Int? = null
        var language: String? = null
        var source: PlayingSource? = null
        var inPlaylistType: PlayerType? = null

        // Bit 11 is cleared once inPlaylistType is read; otherwise its default value is used.
        var mask = -1
        // All bits start set; in the mask given to the defaults constructor, a set bit asks Kotlin
        // to apply that parameter's default.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    lessonId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lessonId",
                        "lessonId",
                        reader
                    )
                }

                1 -> {
                    audio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "audio",
                        "audio",
                        reader
                    )
                }

                2 -> {
                    lessonTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lessonTitle",
                        "lessonTitle",
                        reader
                    )
                }

                3 -> {
                    lessonLevel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lessonLevel",
                        "lessonLevel",
                        reader
                    )
                }

                4 -> {
                    courseTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "courseTitle",
                        "courseTitle",
                        reader
                    )
                }

                5 -> {
                    duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "duration",
                        "duration",
                        reader
                    )
                }

                6 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "imageUrl",
                        "imageUrl",
                        reader
                    )
                }

                7 -> {
                    isDownloaded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isDownloaded",
                        "isDownloaded",
                        reader
                    )
                }

                8 -> {
                    courseId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "courseId",
                        "courseId",
                        reader
                    )
                }

                9 -> {
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "language",
                        "language",
                        reader
                    )
                }

                10 -> {
                    source = playingSourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "source",
                        "source",
                        reader
                    )
                }

                11 -> {
                    inPlaylistType = playerTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "inPlaylistType",
                        "inPlaylistType",
                        reader
                    )
                    // -2049 is every bit except bit 11 (value 2048), so this AND clears only that
                    // bit: -1 and -2049 gives -2049. A repeated key clears it again, and the last
                    // value read wins.
                    mask = mask and -2049
                }
            }
        }
        reader.endObject()

        // The mask equals -2049 exactly when the index 11 branch ran, and that branch throws
        // rather than store null. So the cast cannot fail here, and every parameter has a value
        // for the plain constructor.
        return if (mask == -2049) {
            PlayerContentItem(
                lessonId ?: throw Util.missingProperty("lessonId", "lessonId", reader),
                audio ?: throw Util.missingProperty("audio", "audio", reader),
                lessonTitle ?: throw Util.missingProperty("lessonTitle", "lessonTitle", reader),
                lessonLevel ?: throw Util.missingProperty("lessonLevel", "lessonLevel", reader),
                courseTitle ?: throw Util.missingProperty("courseTitle", "courseTitle", reader),
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                isDownloaded ?: throw Util.missingProperty("isDownloaded", "isDownloaded", reader),
                courseId ?: throw Util.missingProperty("courseId", "courseId", reader),
                language ?: throw Util.missingProperty("language", "language", reader),
                source ?: throw Util.missingProperty("source", "source", reader),
                inPlaylistType as PlayerType
            )
        } else {
            // Reached only when inPlaylistType was absent. The parameter list is the twelve
            // property types plus an Int mask and the marker type, and it must stay in step with
            // PlayerContentItem's constructor or getDeclaredConstructor throws
            // NoSuchMethodException.
            val localCtor = this.constructorCache ?: PlayerContentItem::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                PlayingSource::class.java,
                PlayerType::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorCache = it }
            
            // Required fields are checked in the same order as in the direct branch, so a missing
            // key produces the same named error on either path.
            if (lessonId == null) {
                throw Util.missingProperty("lessonId", "lessonId", reader)
            } else if (audio == null) {
                throw Util.missingProperty("audio", "audio", reader)
            } else if (lessonTitle == null) {
                throw Util.missingProperty("lessonTitle", "lessonTitle", reader)
            } else if (lessonLevel == null) {
                throw Util.missingProperty("lessonLevel", "lessonLevel", reader)
            } else if (courseTitle == null) {
                throw Util.missingProperty("courseTitle", "courseTitle", reader)
            } else if (duration == null) {
                throw Util.missingProperty("duration", "duration", reader)
            } else if (imageUrl == null) {
                throw Util.missingProperty("imageUrl", "imageUrl", reader)
            } else if (isDownloaded == null) {
                throw Util.missingProperty("isDownloaded", "isDownloaded", reader)
            } else if (courseId == null) {
                throw Util.missingProperty("courseId", "courseId", reader)
            } else if (language == null) {
                throw Util.missingProperty("language", "language", reader)
            } else if (source == null) {
                throw Util.missingProperty("source", "source", reader)
            } else {
                // Here mask is still -1, so bit 11 is set and inPlaylistType takes its declared
                // default instead of the null passed for it. The trailing null fills the marker
                // slot.
                localCtor.newInstance(
                    lessonId,
                    audio,
                    lessonTitle,
                    lessonLevel,
                    courseTitle,
                    duration,
                    imageUrl,
                    isDownloaded,
                    courseId,
                    language,
                    source,
                    inPlaylistType,
                    mask,
                    null
                )
            }
        }
    }

    /**
     * Each field is written under the same name fromJson reads, including inPlaylistType. Output
     * read back by fromJson therefore takes the direct-constructor path, and a null item throws
     * instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PlayerContentItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lessonId")
        intAdapter.toJson(writer, value.lessonId)
        writer.name("audio")
        stringAdapter.toJson(writer, value.audio)
        writer.name("lessonTitle")
        stringAdapter.toJson(writer, value.lessonTitle)
        writer.name("lessonLevel")
        stringAdapter.toJson(writer, value.lessonLevel)
        writer.name("courseTitle")
        stringAdapter.toJson(writer, value.courseTitle)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("isDownloaded")
        booleanAdapter.toJson(writer, value.isDownloaded)
        writer.name("courseId")
        intAdapter.toJson(writer, value.courseId)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("source")
        playingSourceAdapter.toJson(writer, value.source)
        writer.name("inPlaylistType")
        playerTypeAdapter.toJson(writer, value.inPlaylistType)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PlayerContentItem)"
}
