/*
 * Converts ResultLanguageStatValue to and from JSON, reading and writing the keys "overall" and
 * "change" through one Double adapter obtained from Moshi. fromJson walks the object once,
 * matching each name against a fixed options table. It builds the value only after endObject, so
 * both keys must be present and non-null. toJson writes both keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class ResultLanguageStatValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultLanguageStatValue>() {

    /**
     * The order here fixes the indices that fromJson matches: 0 is overall and 1 is change.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("overall", "change")

    /**
     * One adapter serves both fields because both have the same type.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java,
        emptySet(),
        "overall"
    )

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ResultLanguageStatValue {
        // These locals stay null until their key is read, and a duplicate key simply overwrites
        // the earlier value.
        var overall: Double? = null
        var change: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.selectName(options)

            // selectName returns -1 for any other name, so that pair is skipped; for example,
            // {"overall":1.5,"change":-0.2,"extra":3} yields overall 1.5 and change -0.2.
            when (name) {
                0 -> overall = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "overall",
                    "overall",
                    reader
                )

                1 -> change = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "change",
                    "change",
                    reader
                )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null, which raises missingProperty here
        // after the whole object has been consumed.
        return ResultLanguageStatValue(
            overall = overall ?: throw Util.missingProperty(
                "overall",
                "overall",
                reader
            ),
            change = change ?: throw Util.missingProperty("change", "change", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        value_: ResultLanguageStatValue?
    ) {
        // A null value is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("overall")
        doubleAdapter.toJson(writer, value_.overall)
        writer.name("change")
        doubleAdapter.toJson(writer, value_.change)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(45) {
            append("GeneratedJsonAdapter(")
            append("ResultLanguageStatValue")
            append(')')
        }
}
