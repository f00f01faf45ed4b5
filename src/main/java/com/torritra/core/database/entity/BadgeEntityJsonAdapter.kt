/*
 * Converts BadgeEntity to and from a JSON object with Moshi. fromJson reads keys in any order,
 * matches each one by index against the options table, skips unknown keys and then builds the
 * entity, so a missing languageAndSlug fails while a missing goal becomes 0. toJson writes the
 * eight fields in a fixed order under the same key names, using gained_at for gainedAt.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BadgeEntityJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeEntity>() {
    /**
     * The index order here must match the when branches in fromJson, from 0 for languageAndSlug
     * through 7 for gained_at.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("languageAndSlug", "language", "slug", "name", "goal", "stat",
                "metAt", "gained_at")

    /**
     * Can hand back null for a JSON null, which is why fromJson checks its result.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "languageAndSlug")


    /**
     * Shared by all six optional string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "language")


    /**
     * Also yields null for a JSON null, which fromJson rejects for goal.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, kotlin.collections.emptySet(), "goal")



    override fun fromJson(reader: JsonReader): BadgeEntity {
        var languageAndSlug: String? = null
        var language: String? = null
        var slug: String? = null
        var name: String? = null
        // Nullable so that an absent goal can fall back to 0 when the entity is built.
        var goal: kotlin.Int? = null
        var stat: String? = null
        var metAt: String? = null
        var gainedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice keeps its last value, because each branch simply overwrites
            // the local.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the next loop step would read it as a
                    // name.
                    reader.skipValue()
                }

                // An explicit null fails here, whereas a missing key fails only after the loop.
                0 -> languageAndSlug = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'languageAndSlug' was null at " +
                        "${reader.path}")

                1 -> language = nullableStringAdapter.fromJson(reader)
                2 -> slug = nullableStringAdapter.fromJson(reader)
                3 -> name = nullableStringAdapter.fromJson(reader)
                // Example: {"goal": null} throws, while an object with no goal key yields goal 0.
                4 -> goal = intAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'goal' was null at ${reader.path}")

                5 -> stat = nullableStringAdapter.fromJson(reader)
                6 -> metAt = nullableStringAdapter.fromJson(reader)
                7 -> gainedAt = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Example: {"languageAndSlug":"x"} gives goal 0 and null for the other six fields.
        return BadgeEntity(
            languageAndSlug = languageAndSlug ?: throw
                    JsonDataException("Required value 'languageAndSlug' missing at ${reader.path}")
            ,
            language = language,
            slug = slug,
            name = name,
            goal = goal ?: 0,
            stat = stat,
            metAt = metAt,
            gainedAt = gainedAt
        )
    }


    /**
     * A null entity is refused, so callers that need nulls wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: BadgeEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null string fields go through the writer's null handling, so whether they appear in the
        // output depends on its serializeNulls setting.
        writer.beginObject()
        writer.name("languageAndSlug")
        stringAdapter.toJson(writer, value.languageAndSlug)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value.language)
        writer.name("slug")
        nullableStringAdapter.toJson(writer, value.slug)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("goal")
        intAdapter.toJson(writer, value.goal)
        writer.name("stat")
        nullableStringAdapter.toJson(writer, value.stat)
        writer.name("metAt")
        nullableStringAdapter.toJson(writer, value.metAt)
        writer.name("gained_at")
        nullableStringAdapter.toJson(writer, value.gainedAt)
        writer.endObject()
    }


    override fun toString(): String = ("GeneratedJsonAdapter(BadgeEntity)".toString())

}
