/*
 * Converts LanguageStatValue to and from a JSON object with the keys overall and change, reading
 * both numbers through one Moshi Double adapter. fromJson stores each field in a nullable local
 * while it scans the keys, and builds the value only after the object closes, so key order does
 * not matter. toJson writes both keys in a fixed order.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
    "DEPRECATION",
    "UNCHECKED_CAST",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
)
class LanguageStatValueJsonAdapter(moshi: Moshi) : JsonAdapter<LanguageStatValue>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is overall and 1 is change.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("overall", "change")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "overall")

    override fun fromJson(reader: JsonReader): LanguageStatValue {
        var overall: Double? = null
        var change: Double? = null
        reader.beginObject()
        // A key that appears twice keeps its last value, because each match overwrites the local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a key that is present throws here, before the missing-key check.
                0 -> overall = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("overall",
                    "overall", reader)
                1 -> change = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("change",
                        "change", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are found only here; for example, {"overall": 1.5} throws missingProperty
        // for change.
        return LanguageStatValue(
                overall = overall ?: throw Util.missingProperty("overall", "overall", reader),
                change = change ?: throw Util.missingProperty("change", "change", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LanguageStatValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("overall")
        doubleAdapter.toJson(writer, value_.overall)
        writer.name("change")
        doubleAdapter.toJson(writer, value_.change)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("LanguageStatValue").append(')')
        }
}
