/*
 * Reads and writes ResultErrorLesson as a JSON object with the keys detail and isLocked. fromJson
 * walks the object once and records in a bit mask which keys it saw. If both keys appeared, it
 * calls the plain constructor. Otherwise it calls the Kotlin defaults constructor, which it finds
 * by reflection and caches in constructorRef. toJson writes both keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ResultErrorLessonJsonAdapter(moshi: Moshi) :
        JsonAdapter<ResultErrorLesson>() {
    /**
     * The key order fixes the indexes that selectName returns: 0 is detail and 1 is isLocked.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("detail", "isLocked")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "detail")

    @Volatile
    private var constructorRef: Constructor<ResultErrorLesson>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ResultErrorLesson)"

    override fun fromJson(reader: JsonReader): ResultErrorLesson {
        var detail: String? = null
        var isLocked: String? = null
        // All bits start set, and reading a key clears its bit, so a bit that is still set means
        // that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws instead of falling back to the empty default.
                    detail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detail",
                        "detail", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    isLocked = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLocked",
                        "isLocked", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their whole value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, meaning both keys were read. With only detail
        // present the mask is -2, so isLocked defaults to an empty string.
        if (mask0 == -4) {
            return ResultErrorLesson(
                detail = detail as String,
                isLocked = isLocked as String
            )
        } else {
            val localConstructor: Constructor<ResultErrorLesson> = this.constructorRef ?:
            ResultErrorLesson::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also{ this.constructorRef = it }
            return localConstructor.newInstance(
                detail,
                isLocked,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultErrorLesson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("detail")
        stringAdapter.toJson(writer, value_.detail)
        writer.name("isLocked")
        stringAdapter.toJson(writer, value_.isLocked)
        writer.endObject()
    }
}
