/*
 * Converts PlaylistEntity to and from a JSON object with seven fixed keys, using Moshi's String,
 * Int and Boolean adapters for each value. fromJson reads keys in any order and records in a bit
 * mask which of pk, isDefault, isFeatured and order were present. It then calls the plain
 * constructor, or, when any of those four is absent, a cached reflective constructor that applies
 * the entity's own defaults. A JSON null for any field, or a missing string field, throws instead
 * of building a partial entity, and toJson always writes all seven keys in the same order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A @see [JsonAdapter] for [PlaylistEntity].
 */
internal class PlaylistEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaylistEntity>() {
    /**
     * The position of each name here is the branch number that selectName returns in fromJson, so
     * reordering this list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nameWithLanguage",
                                                                    "language", "name", "pk", "isDefault",
                                                                    "isFeatured", "order")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
                                                                           emptySet(), "nameWithLanguage")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
                                                                  emptySet(), "pk")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
                                                                              emptySet(), "isDefault")

    // Cached synthetic constructor, used when some defaulted properties are missing from the JSON
    @Volatile
    private var constructorRef: Constructor<PlaylistEntity>? = null

    override fun fromJson(reader: JsonReader): PlaylistEntity {
        var nameWithLanguage: String? = null
        var language: String? = null
        var name: String? = null
        var pk: Int = 0
        var isDefault: Boolean = false
        var isFeatured: Boolean = false
        var order: Int = 0
        // A bit is cleared for each defaulted property that was read
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of a known key or -1 for an unknown one; a repeated key
            // overwrites the earlier value and clears the same mask bit again.
            when (reader.selectName(options)) {
                0 -> nameWithLanguage =
                    stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("nameWithLanguage",
                                                         "nameWithLanguage", reader)
                1 -> language =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language",
                                                                                reader)
                2 -> name =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                                                                                reader)
                3 -> {
                    pk =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pk", "pk", reader)
                    // Bit 3 is pk's position as the fourth constructor parameter; bits 4, 5 and 6
                    // below match isDefault, isFeatured and order in the same way.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    isDefault =
                        booleanAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("isDefault", "isDefault", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    isFeatured =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFeatured",
                                                                                     "isFeatured", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    order =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Both the name and the whole value, including any nested object or array, are
                    // consumed so the loop stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff87 is -1 with bits 3 to 6 cleared, so this holds only when all four defaulted
        // fields were read and the plain constructor can be used; for example, if only order is
        // missing, mask0 is 0xffffffc7 and the else branch runs.
        if (mask0 == 0xffffff87.toInt()) {
            return PlaylistEntity(nameWithLanguage = nameWithLanguage ?: throw Util.missingProperty("nameWithLanguage", "nameWithLanguage", reader),
                                  language = language ?: throw Util.missingProperty("language", "language", reader),
                                  name = name ?: throw Util.missingProperty("name", "name", reader),
                                  pk = pk,
                                  isDefault = isDefault,
                                  isFeatured = isFeatured,
                                  order = order)
        } else {
            // The constructor is looked up once and stored; a race between threads can only repeat
            // the lookup. Its signature is the seven fields plus the Int mask and the
            // DefaultConstructorMarker slot that Kotlin adds for default arguments.
            val localConstructor: Constructor<PlaylistEntity> = this.constructorRef
                ?: PlaylistEntity::class.java.getDeclaredConstructor(String::class.java,
                                                                     String::class.java, String::class.java,
                                                                     Int::class.java, Boolean::class.java,
                                                                     Boolean::class.java, Int::class.java,
                                                                     Int::class.java,
                                                                     Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // For each set bit, the constructor ignores the passed start value (0 or false) and
            // uses the declared default. The required strings are still checked before the call,
            // so a missing one throws.
            return localConstructor.newInstance(
                nameWithLanguage ?: throw Util.missingProperty("nameWithLanguage", "nameWithLanguage", reader),
                language ?: throw Util.missingProperty("language", "language", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                pk,
                isDefault,
                isFeatured,
                order,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: PlaylistEntity?,
    ) {
        // A null entity is rejected here, and callers that need to write null must wrap the
        // adapter with nullSafe().
        value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("nameWithLanguage")
        stringAdapter.toJson(writer, value.nameWithLanguage)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("pk")
        intAdapter.toJson(writer, value.pk)
        writer.name("isDefault")
        booleanAdapter.toJson(writer, value.isDefault)
        writer.name("isFeatured")
        booleanAdapter.toJson(writer, value.isFeatured)
        writer.name("order")
        intAdapter.toJson(writer, value.order)
        writer.endObject()
    }

    /**
     * The capacity of 36 is exactly the length of the resulting text.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PlaylistEntity").append(')')
    }
}
