/*
 * Converts Badge objects to and from JSON with Moshi, reading the stream one field at a time.
 * fromJson matches each key against a fixed option list and reads values through a shared String
 * adapter or an Int adapter. It also keeps a bit mask recording whether goal was seen. When goal
 * was present it calls the Badge constructor directly; otherwise it uses Kotlin's synthetic
 * defaults constructor, found by reflection and cached in constructorRef, and passes the mask so
 * goal takes its declared default. toJson writes all six properties in a fixed order.
 */
package com.torritra.core.model.milestones

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BadgeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Badge>() {
    /**
     * Key order here fixes the indices that selectName returns and that the when branches in
     * fromJson match on, so the two must change together.
     */
    private val options =
        JsonReader.Options.of(
            "languageAndSlug",
            "language",
            "slug",
            "name",
            "goal",
            "gainedAt",
        )

    /**
     * Reused for every String property, not only languageAndSlug.
     */
    private val stringAdapter =
        moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "languageAndSlug",
        )

    private val intAdapter =
        moshi.adapter<Int>(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "goal",
        )

    /**
     * Caches the reflective defaults constructor after its first lookup; volatile makes the write
     * visible to other threads, and concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Badge>? = null

    override fun fromJson(reader: JsonReader): Badge? {
        // Bit mask for the synthetic constructor: it starts with every bit set, and bit 4 (value
        // 16) is cleared once goal is read, so -1 at the end means goal still needs its default.
        var i = -1
        var languageAndSlug: String? = null
        var language: String? = null
        var slug: String? = null
        var name: String? = null
        // Placeholder only; when goal is absent, the synthetic constructor ignores this argument
        // because bit 4 of the mask is still set.
        var goal: Int? = 0
        var gainedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values rather than failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A repeated key overwrites the earlier value, and an explicit JSON null
                    // throws instead of being treated as missing.
                    languageAndSlug =
                        stringAdapter.fromJson(
                            reader,
                        ) ?: throw Util.unexpectedNull("languageAndSlug", "languageAndSlug", reader)
                }

                1 -> {
                    language =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "language",
                            "language",
                            reader,
                        )
                }

                2 -> {
                    slug =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "slug",
                            "slug",
                            reader,
                        )
                }

                3 -> {
                    name =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "name",
                            "name",
                            reader,
                        )
                }

                4 -> {
                    goal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goal", "goal", reader)
                    // Example: -1 and 0xFFFFFFEF gives 0xFFFFFFEF, which marks goal as supplied.
                    i = i and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    gainedAt =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "gainedAt",
                            "gainedAt",
                            reader,
                        )
                }
            }
        }
        reader.endObject()
        // Every defaulted property was read, so the primary constructor can be used directly.
        if (i == 0xFFFFFFEF.toInt()) {
            return Badge(
                languageAndSlug =
                    languageAndSlug ?: throw Util.missingProperty(
                        "languageAndSlug",
                        "languageAndSlug",
                        reader,
                    ),
                language = language ?: throw Util.missingProperty("language", "language", reader),
                slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                goal = goal as Int,
                gainedAt = gainedAt ?: throw Util.missingProperty("gainedAt", "gainedAt", reader),
            )
        }
        // Reached only when goal was absent; the lookup matches the six properties plus the int
        // mask and the marker parameter of Kotlin's defaults constructor.
        val constructor =
            constructorRef
                ?: Badge::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    constructorRef = it
                }
        // Missing required properties still throw here, and the null final argument fills the
        // marker slot.
        return constructor.newInstance(
            languageAndSlug ?: throw Util.missingProperty("languageAndSlug", "languageAndSlug", reader),
            language ?: throw Util.missingProperty("language", "language", reader),
            slug ?: throw Util.missingProperty("slug", "slug", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            goal,
            gainedAt ?: throw Util.missingProperty("gainedAt", "gainedAt", reader),
            i,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Badge?,
    ) {
        // Nulls are refused, so callers that need them must wrap the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("languageAndSlug")
        stringAdapter.toJson(writer, value_.languageAndSlug)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("goal")
        intAdapter.toJson(writer, Integer.valueOf(value_.goal))
        writer.name("gainedAt")
        stringAdapter.toJson(writer, value_.gainedAt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Badge)"
    }
}
