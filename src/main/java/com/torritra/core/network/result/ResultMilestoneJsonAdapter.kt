/*
 * Converts ResultMilestone to and from JSON with Moshi, reading keys by index and handing each
 * value to a String, nullable String or Int adapter fetched once from the Moshi instance. A
 * bitmask tracks whether goal was read, and at the end of parsing it decides between the primary
 * constructor and a reflectively found default-argument constructor.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultMilestoneJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultMilestone>() {
    /**
     * The index order must match the when branches in fromJson (slug 0, name 1, goal 2, stat 3),
     * and any other key gives -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "slug",
            "name",
            "goal",
            "stat",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "slug",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "goal",
        )

    /**
     * A capacity of 37 is the exact length of "GeneratedJsonAdapter(ResultMilestone)", which is 21
     * + 15 + 1 characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ResultMilestone").append(')')
    }

    /**
     * Filled on the first default-argument parse, and concurrent first calls may each look it up
     * and store an equal constructor.
     */
    @Volatile
    private var constructorCache: Constructor<ResultMilestone>? = null

    override fun fromJson(reader: JsonReader): ResultMilestone {
        // All bits start set, and bit 2 (value 4) stands for goal, the third parameter; it is
        // cleared only after goal is read.
        var mask0 = -1
        var slug: String? = null
        var name: String? = null
        var goal: Int? = 0
        var stat: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // slug is required, so an explicit JSON null throws here and a missing key
                    // throws after the loop.
                    slug =
                        stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull(
                                "slug",
                                "slug",
                                reader,
                            )
                }

                1 ->
                    name =
                        nullableStringAdapter.fromJson(reader)

                2 -> {
                    goal =
                        intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull(
                                "goal",
                                "goal",
                                reader,
                            )
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 ->
                    stat =
                        nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffffb only when goal was present, so goal!! cannot fail on this
        // path.
        return if (mask0 == 0xfffffffb.toInt()) {
            ResultMilestone(
                slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
                name = name,
                goal = goal!!,
                stat = stat,
            )
        } else {
            val localConstructor: Constructor<ResultMilestone> =
                constructorCache ?: ResultMilestone::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorCache = it }
            // With bit 2 still set, the placeholder 0 for goal is ignored and the declared default
            // is applied, and the trailing null fills the marker parameter.
            localConstructor.newInstance(
                slug ?: throw Util.missingProperty("slug", "slug", reader),
                name,
                goal,
                stat,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes all four keys in a fixed order, and a null value throws, so callers need nullSafe()
     * to write nulls.
     */
    override fun toJson(writer: JsonWriter, value: ResultMilestone?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slug")
        stringAdapter.toJson(writer, value.slug)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("goal")
        intAdapter.toJson(writer, value.goal)
        writer.name("stat")
        nullableStringAdapter.toJson(writer, value.stat)
        writer.endObject()
    }
}
