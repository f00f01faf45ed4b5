/*
 * Converts MilestoneEntity to and from a JSON object through Moshi. fromJson reads keys by their
 * options index and insists only that languageAndSlug be present and non-null. It accepts null for
 * the other text fields and tracks goal and date in a bit mask. When both appeared it calls the
 * constructor directly; otherwise it uses a reflectively found defaults constructor cached in
 * constructorRef.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class MilestoneEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<MilestoneEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("languageAndSlug", "language",
            "slug", "name", "goal", "stat", "date")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "languageAndSlug")

    /**
     * Nullable String view for language, slug, name, stat and date, all of which accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "language")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "goal")

    @Volatile
    private var constructorRef: Constructor<MilestoneEntity>? = null

    /**
     * Capacity 37 is the 21-character prefix, the 15-character name and the parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("MilestoneEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): MilestoneEntity {
        var languageAndSlug: String? = null
        var language: String? = null
        var slug: String? = null
        // Starts at 0 rather than null, so the goal!! below cannot fail and an absent goal still
        // passes an int reflectively.
        var goal: Int? = 0
        var name: String? = null
        var stat: String? = null
        var date: String? = null
        // Bits 4 and 6 stand for goal and date, the fifth and seventh parameters; each is cleared
        // when its key is read.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    languageAndSlug = stringAdapter.fromJson(reader)

                    if (languageAndSlug == null) {
                        throw Util.unexpectedNull("languageAndSlug", "languageAndSlug", reader)
                    }
                }
                1 -> language = nullableStringAdapter.fromJson(reader)

                2 -> slug = nullableStringAdapter.fromJson(reader)

                3 -> name = nullableStringAdapter.fromJson(reader)

                4 -> {
                    goal = intAdapter.fromJson(reader)

                    if (goal == null) {
                        throw Util.unexpectedNull("goal", "goal", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> stat = nullableStringAdapter.fromJson(reader)

                6 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    // Cleared even for an explicit JSON null, because presence, not value, decides
                    // whether the default applies.
                    mask = mask and 0xffffffbf.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be used.
        return if (mask == 0xffffffaf.toInt()) {
            // Reached only when both goal and date appeared, leaving mask at 0xffffffaf.
            if (languageAndSlug == null) {
                throw Util.missingProperty("languageAndSlug", "languageAndSlug", reader)
            }
            MilestoneEntity(languageAndSlug, language, slug, name, goal!!, stat, date)
        } else {
            // Example: goal present but no date leaves mask 0xffffffef, so this path runs with bit
            // 6 (0x40) set and date takes its default.
            var localConstructor: Constructor<MilestoneEntity>? = constructorRef

            if (localConstructor == null) {
                localConstructor = MilestoneEntity::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            if (languageAndSlug == null) {
                throw Util.missingProperty("languageAndSlug", "languageAndSlug", reader)
            }
            // The placeholders 0 and null for absent fields are overridden by their set bits; the
            // last null fills the marker slot.
            localConstructor.newInstance(languageAndSlug, language, slug, name, goal, stat, date,
                    mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: MilestoneEntity?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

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
        writer.name("date")
        nullableStringAdapter.toJson(writer, value.date)
        writer.endObject()
    }

}
