/*
 * Converts CardsAndLOTDJoin to and from a two-field JSON object, passing each value through one
 * shared String adapter. fromJson matches names against a fixed options table, fills a local per
 * field, and builds the object only after the whole object is read. toJson writes both fields in a
 * fixed order and rejects a null value.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter as JsonOutput
import com.squareup.moshi.internal.Util as JsonErrors

class CardsAndLOTDJoinJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CardsAndLOTDJoin>() {
    /**
     * Index 0 is termWithLanguage and index 1 is lotd, and the branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("termWithLanguage", "lotd")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "termWithLanguage")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("CardsAndLOTDJoin")
        append(')')
    }

    override fun fromJson(reader: JsonReader): CardsAndLOTDJoin {
        var termWithLanguage: String? = null
        var lotd: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> termWithLanguage = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull(
                    "termWithLanguage",
                    "termWithLanguage",
                    reader
                )

                1 -> lotd = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("lotd", "lotd", reader)
                -1 -> {
                    // A result of -1 means an unknown name, so both its name and its value are
                    // skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws missingProperty, while an
        // explicit JSON null was already rejected by unexpectedNull.
        return CardsAndLOTDJoin(
            termWithLanguage = termWithLanguage
                ?: throw JsonErrors.missingProperty("termWithLanguage", "termWithLanguage", reader),
            lotd = lotd ?: throw JsonErrors.missingProperty("lotd", "lotd", reader)
        )
    }

    override fun toJson(writer: JsonOutput, value: CardsAndLOTDJoin?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("termWithLanguage")
        stringAdapter.toJson(writer, value.termWithLanguage)
        writer.name("lotd")
        stringAdapter.toJson(writer, value.lotd)
        writer.endObject()
    }
}
