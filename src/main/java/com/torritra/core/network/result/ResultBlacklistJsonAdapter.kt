/*
 * Converts ResultBlacklist to and from a JSON object with the keys collection and source, passing
 * each list to a Moshi adapter for its parameterized List type. fromJson clears one mask bit per
 * key it sees. When either key was missing, it builds the object through a cached constructor that
 * applies the null defaults.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ResultBlacklistJsonAdapter(moshi: Moshi) : JsonAdapter<ResultBlacklist>() {
    /**
     * The order must match the branch indexes in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "collection",
        "source"
    )

    private val courseBlacklistAdapter: JsonAdapter<List<CollectionBlacklist>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CollectionBlacklist::class.java),
        emptySet(), "courseBlacklist")

    private val sourceBlacklistAdapter: JsonAdapter<List<LessonSourceBlacklist>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LessonSourceBlacklist::class.java),
        emptySet(), "sourceBlacklist")

    @Volatile
    private var constructorRef: Constructor<ResultBlacklist>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ResultBlacklist").append(')')
    }

    override fun fromJson(reader: JsonReader): ResultBlacklist {
        var courseBlacklist: List<CollectionBlacklist>? = null
        var sourceBlacklist: List<LessonSourceBlacklist>? = null
        // Bit 0 stands for courseBlacklist and bit 1 for sourceBlacklist; a set bit means that
        // parameter takes its default.
        var mask = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null still clears the bit, so the field ends up null either way.
                    courseBlacklist = courseBlacklistAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    sourceBlacklist = sourceBlacklistAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both low bits were cleared, so both keys were present.
        if (mask == 0xfffffffc.toInt()) {
            return ResultBlacklist(
                courseBlacklist = courseBlacklist,
                sourceBlacklist = sourceBlacklist
            )
        } else {
            // For {"collection":[]} the mask is 0xfffffffe, so bit 1 remains set and the
            // constructor gives sourceBlacklist its null default; the constructor it looks up is
            // kept for later calls.
            val localConstructor: Constructor<ResultBlacklist> = this.constructorRef ?:
            ResultBlacklist::class.java.getDeclaredConstructor(List::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                courseBlacklist,
                sourceBlacklist,
                mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ResultBlacklist?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always written, even when a list is null; the writer's serializeNulls
        // setting decides whether null values appear.
        writer.name("collection")
        courseBlacklistAdapter.toJson(writer, value.courseBlacklist)
        writer.name("source")
        sourceBlacklistAdapter.toJson(writer, value.sourceBlacklist)
        writer.endObject()
    }
}
