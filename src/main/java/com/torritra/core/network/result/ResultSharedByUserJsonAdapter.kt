/*
 * Maps ResultSharedByUser to and from JSON, translating first_name and last_name to and from the
 * Kotlin names. fromJson collects each key into a nullable local, selected by its index in
 * options, and skips unknown keys. Required fields are checked twice: once when a value arrives as
 * JSON null, and again after the object closes if it never arrived. toJson writes all six keys in
 * a fixed order. The four required strings share one adapter, and role has its own nullable one.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class ResultSharedByUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultSharedByUser>() {
    /**
     * The position of each name is the branch number in fromJson, so this order and the when must
     * change together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "first_name", "last_name", "photo", "username", "role")

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "firstName")

    private val roleAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "role")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultSharedByUser)"
    }

    override fun fromJson(reader: JsonReader): ResultSharedByUser {
        var id: Int? = null
        var firstName: String? = null
        var lastName: String? = null
        var photo: String? = null
        var username: String? = null
        var role: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for a required field fails at once through unexpectedNull,
                    // naming both the property and its JSON key.
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                    firstName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("firstName", "first_name", reader)
                }

                2 -> {
                    lastName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lastName", "last_name", reader)
                }

                3 -> {
                    photo = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("photo", "photo", reader)
                }

                4 -> {
                    username = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("username", "username", reader)
                }

                5 -> {
                    // Only role may be null or absent; either way it ends up null.
                    role = roleAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":1,"first_name":"A","last_name":"B","photo":"p"} fails here with
        // missingProperty for username, since it was never read.
        return ResultSharedByUser(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            firstName = firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
            lastName = lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
            photo = photo ?: throw Util.missingProperty("photo", "photo", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader),
            role = role
        )
    }

    /**
     * Output keys mirror options, so fromJson can read a written object back.
     */
    override fun toJson(writer: JsonWriter, value0: ResultSharedByUser?) {
        if (value0 == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value0.id)
        writer.name("first_name")
        stringAdapter.toJson(writer, value0.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value0.lastName)
        writer.name("photo")
        stringAdapter.toJson(writer, value0.photo)
        writer.name("username")
        stringAdapter.toJson(writer, value0.username)
        writer.name("role")
        roleAdapter.toJson(writer, value0.role)
        writer.endObject()
    }
}
