/*
 * Reads and writes ResultErrorLessonProcessing as a JSON object keyed isLocked, status and
 * errorType. Any of the three may hold JSON null, which is stored as it is. fromJson tracks the
 * keys it saw in a bit mask. It uses the plain constructor only when all three keys appeared, and
 * otherwise the cached reflective defaults constructor.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ResultErrorLessonProcessingJsonAdapter(moshi: Moshi) :
        JsonAdapter<ResultErrorLessonProcessing>() {
    /**
     * Index order: 0 is isLocked, 1 is status, 2 is errorType.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isLocked", "status",
        "errorType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "isLocked")

    @Volatile
    private var constructorRef: Constructor<ResultErrorLessonProcessing>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ResultErrorLessonProcessing)"

    override fun fromJson(reader: JsonReader): ResultErrorLessonProcessing {
        var isLocked: String? = null
        var status: String? = null
        var errorType: String? = null
        // Each key read clears its bit in the mask, even when its value was null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isLocked = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    status = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    errorType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped along with their whole value, nested or not.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0, 1 and 2 cleared, so all three keys were present. For
        // {"status":"x"} the mask is -3, so isLocked and errorType take their default of null.
        if (mask0 == -8) {
            return ResultErrorLessonProcessing(
                isLocked = isLocked,
                status = status,
                errorType = errorType
            )
        } else {
            // The constructor takes the three strings, the mask and a null marker; it is fetched
            // once and then reused.
            val localConstructor: Constructor<ResultErrorLessonProcessing> = this.constructorRef ?:
            ResultErrorLessonProcessing::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also{ this.constructorRef = it }
            return localConstructor.newInstance(
                isLocked,
                status,
                errorType,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultErrorLessonProcessing?) {
        // A null object is refused; callers that need null must wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isLocked")
        stringAdapter.toJson(writer, value_.isLocked)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("errorType")
        stringAdapter.toJson(writer, value_.errorType)
        writer.endObject()
    }
}
