/*
 * Converts ResultBadge to and from a JSON object whose keys mirror the class fields, except that
 * gainedAt is read and written as gained_at. fromJson reads each known key into a local and skips
 * unknown keys. It tracks in a bitmask whether goal was seen, and that mask picks between the
 * plain constructor and a cached reflective constructor that fills in goal's default. toJson
 * writes every key in a fixed order through the same two delegate adapters.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ResultBadgeJsonAdapter(moshi: Moshi) : JsonAdapter<ResultBadge>() {
    /**
     * The index of each name here is what selectName returns, so this order must match the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "language",
        "slug",
        "name",
        "goal",
        "stat",
        "metAt",
        "gained_at"
    )

    /**
     * One nullable-string adapter is shared by all six text fields; the last argument only labels
     * errors.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "language"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "goal"
    )

    /**
     * The default-filling constructor is looked up lazily and cached; if two threads race, both
     * just repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ResultBadge>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ResultBadge").append(')')
    }

    override fun fromJson(reader: JsonReader): ResultBadge {
        var language: String? = null
        var slug: String? = null
        var name: String? = null
        var goal: Int? = 0
        var stat: String? = null
        var metAt: String? = null
        var gainedAt: String? = null
        // All bits set marks every parameter as not supplied; bit 3 stands for goal, the fourth
        // parameter.
        var mask = 0xffffffff.toInt()

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> language = stringAdapter.fromJson(reader)
                1 -> slug = stringAdapter.fromJson(reader)
                2 -> name = stringAdapter.fromJson(reader)
                3 -> {
                    // An explicit JSON null for goal is rejected because the field is a non-null
                    // Int.
                    goal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goal",
                        "goal", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> stat = stringAdapter.fromJson(reader)
                5 -> metAt = stringAdapter.fromJson(reader)
                6 -> gainedAt = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bit 3 is cleared, so goal was present, as in {"goal":5}, and the primary
        // constructor can be called directly.
        if (mask == 0xfffffff7.toInt()) {
            return ResultBadge(
                language = language,
                slug = slug,
                name = name,
                goal = goal!!,
                stat = stat,
                metAt = metAt,
                gainedAt = gainedAt
            )
        } else {
            // Otherwise, e.g. for {"slug":"x"}, the mask stays 0xffffffff and the constructor
            // taking the mask and a marker argument uses 0 for goal.
            val localConstructor: Constructor<ResultBadge> = this.constructorRef ?:
            ResultBadge::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                language,
                slug,
                name,
                goal,
                stat,
                metAt,
                gainedAt,
                mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ResultBadge?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("slug")
        stringAdapter.toJson(writer, value.slug)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("goal")
        intAdapter.toJson(writer, value.goal)
        writer.name("stat")
        stringAdapter.toJson(writer, value.stat)
        writer.name("metAt")
        stringAdapter.toJson(writer, value.metAt)
        writer.name("gained_at")
        stringAdapter.toJson(writer, value.gainedAt)
        writer.endObject()
    }
}
