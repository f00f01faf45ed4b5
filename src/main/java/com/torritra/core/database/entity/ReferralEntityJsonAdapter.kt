/*
 * Converts ReferralEntity to and from a JSON object in which pk may be absent, in which case the
 * entity's default of 0 applies. fromJson records whether pk was present in bit 0 of a mask. With
 * pk present, it calls the constructor directly; otherwise it goes through a cached reflective
 * constructor that takes the mask. The three string fields accept null and absence alike, and
 * toJson always writes all four keys.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A @see [JsonAdapter] for [ReferralEntity].
 */
internal class ReferralEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReferralEntity>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("pk", "username", "photo", "dateJoined")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "pk")

    /**
     * The adapter is typed String? so explicit nulls for username, photo and dateJoined are
     * accepted without a check.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "username")

    // Cached synthetic constructor, used when "pk" is missing from the JSON
    @Volatile
    private var constructorRef: Constructor<ReferralEntity>? = null

    override fun fromJson(reader: JsonReader): ReferralEntity {
        var pk: Int = 0
        var username: String? = null
        var photo: String? = null
        var dateJoined: String? = null
        // The lowest bit is cleared once "pk" was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pk", "pk", reader)
                    // Bit 0 corresponds to pk, the first constructor parameter.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> username = stringAdapter.fromJson(reader)
                2 -> photo = stringAdapter.fromJson(reader)
                3 -> dateJoined = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This holds only when pk was read; for example, {"username":"a"} leaves mask0 at -1, so
        // the else branch builds the entity with pk 0.
        if (mask0 == 0xfffffffe.toInt()) {
            return ReferralEntity(pk, username, photo, dateJoined)
        } else {
            // The signature is the four fields, the Int mask and Kotlin's
            // DefaultConstructorMarker; it is looked up once and cached, and a race only repeats
            // the lookup.
            val localConstructor: Constructor<ReferralEntity> = this.constructorRef
                ?: ReferralEntity::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                                                                     String::class.java, String::class.java,
                                                                     Int::class.java,
                                                                     Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The null fills the marker slot; with bit 0 set, the pk of 0 passed here is ignored
            // in favour of the declared default.
            return localConstructor.newInstance(pk, username, photo, dateJoined, mask0, null)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ReferralEntity?,
    ) {
        // A null entity is rejected here, and callers that need to write null must wrap the
        // adapter with nullSafe().
        value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("pk")
        intAdapter.toJson(writer, value.pk)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("photo")
        stringAdapter.toJson(writer, value.photo)
        writer.name("dateJoined")
        stringAdapter.toJson(writer, value.dateJoined)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ReferralEntity").append(')')
    }
}
