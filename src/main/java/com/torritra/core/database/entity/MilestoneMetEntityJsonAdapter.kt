/*
 * Converts MilestoneMetEntity to and from a two-key JSON object through Moshi. Both fields are
 * required and have no defaults, so fromJson needs no bit mask or reflective constructor. It reads
 * keys by options index, rejects JSON null at once and skips unknown keys. After the object closes
 * it throws for any key that never appeared, then calls the constructor directly. toJson writes
 * both keys through the one String adapter.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class MilestoneMetEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<MilestoneMetEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("languageAndSlug", "metAt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "languageAndSlug")

    /**
     * Capacity 40 is the 21-character prefix, the 18-character name and the parenthesis.
     */
    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MilestoneMetEntity").append(')')
    }

    public override fun fromJson(reader: JsonReader): MilestoneMetEntity {
        var languageAndSlug: String? = null
        var metAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    languageAndSlug = stringAdapter.fromJson(reader)

                    if (languageAndSlug == null) {
                        throw Util.unexpectedNull("languageAndSlug", "languageAndSlug", reader)
                    }
                }
                1 -> {
                    metAt = stringAdapter.fromJson(reader)

                    if (metAt == null) {
                        throw Util.unexpectedNull("metAt", "metAt", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key never enters a branch, so absence shows only here after the loop; a
        // duplicate key keeps its last value.
        if (languageAndSlug == null) {
            throw Util.missingProperty("languageAndSlug", "languageAndSlug", reader)
        }
        if (metAt == null) {
            throw Util.missingProperty("metAt", "metAt", reader)
        }
        return MilestoneMetEntity(languageAndSlug, metAt)
    }

    /**
     * A null entity is refused; wrapping the adapter with nullSafe() writes it as JSON null
     * instead.
     */
    public override fun toJson(writer: JsonWriter, value: MilestoneMetEntity?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("languageAndSlug")
        stringAdapter.toJson(writer, value.languageAndSlug)
        writer.name("metAt")
        stringAdapter.toJson(writer, value.metAt)
        writer.endObject()
    }

}
