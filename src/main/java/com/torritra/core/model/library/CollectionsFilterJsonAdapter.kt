/*
 * Converts between JSON objects and CollectionsFilter. fromJson reads each known name through the
 * options table, decodes its value with the matching delegate adapter and records its presence in
 * a bitmask. It then builds the object directly when all four keys appeared, or otherwise through
 * Kotlin's default-argument constructor, found by reflection and cached in constructorRef across
 * calls. toJson writes the four properties in a fixed order.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CollectionsFilterJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CollectionsFilter>() {
    /**
     * selectName returns the position of a name in this list, so the order must match the when
     * branches 0 to 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "photo", "role")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "role")

    /**
     * Volatile, so a constructor cached by one thread is visible to others; first calls that run
     * at the same time may each look it up, which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<CollectionsFilter>? = null

    override fun fromJson(reader: JsonReader): CollectionsFilter {
        // id starts at 0 rather than null; if id is absent, this value is passed but ignored,
        // because its mask bit stays set.
        var id: Int? = 0
        var username: String? = null
        var photo: String? = null
        var role: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id, username or photo throws instead of falling back to the
                    // default.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "username", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    photo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("photo", "photo",
                            reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    // A JSON null for role is accepted and still clears its bit.
                    role = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the low four bits track properties, and all present leaves 0xfffffff0. Example:
        // {"id":5,"username":"a"} clears bits 0 and 1, giving 0xfffffffc, so the other branch
        // fills photo with "" and role with null.
        if (mask0 == 0xfffffff0.toInt()) {
            return CollectionsFilter(
                id = id as Int,
                username = username as String,
                photo = photo as String,
                role = role
            )
        } else {
            // Some properties are missing; use the constructor that fills in defaults.
            val localConstructor: Constructor<CollectionsFilter> = this.constructorRef
                ?: CollectionsFilter::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Set bits in mask0 tell the constructor to use defaults for those parameters; the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(id, username, photo, role, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CollectionsFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("photo")
        stringAdapter.toJson(writer, value_.photo)
        writer.name("role")
        nullableStringAdapter.toJson(writer, value_.role)
        writer.endObject()
    }

    /**
     * The capacity of 39 is 21 + 17 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CollectionsFilter").append(')')
    }
}
