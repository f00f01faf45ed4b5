/*
 * Converts SharedByUserEntity to and from a JSON object with Moshi. fromJson matches the seven
 * known keys through options, decodes id with intAdapter and the other six keys with the shared
 * stringAdapter, and records in a bit mask whether id and role were seen. When both were seen it
 * calls the constructor directly. Otherwise it looks up Kotlin's default-argument constructor by
 * reflection once, caches it in constructorRef and passes the mask, so that the missing properties
 * take their defaults. toJson writes all seven keys back in the same order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SharedByUserEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SharedByUserEntity>() {
    @Volatile
    private var constructorRef: Constructor<SharedByUserEntity>? = null

    /**
     * The position of each name is what selectName returns in fromJson, so this order must match
     * the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "language",
            "firstName",
            "lastName",
            "photo",
            "username",
            "role",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "id",
        )

    /**
     * One adapter serves all six string properties. Its declared result is String?, and no string
     * branch rejects null, so an explicit JSON null is stored as null.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "language",
        )

    override fun fromJson(reader: JsonReader): SharedByUserEntity? {
        // This 0 reaches the object only on the direct path, where id was read; on the reflective
        // path bit 0 is still set and the constructor's default replaces it.
        var id = 0
        // Each bit is cleared when its defaulted property was read; all set bits use the default value.
        var intErrorMarkerBits = -1
        var language: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var photo: String? = null
        var username: String? = null
        var role: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options gives -1. A repeated key is read again, and the last value
            // wins.
            when (reader.selectName(options)) {
                0 -> {
                    id =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                    // Bit 0 stands for id, the first parameter. Only bits 0 and 6 are ever
                    // cleared, so bits 1 to 5 stay set whatever keys appear.
                    intErrorMarkerBits = intErrorMarkerBits and 0xfffffffe.toInt()
                }

                1 -> language = stringAdapter.fromJson(reader)
                2 -> firstName = stringAdapter.fromJson(reader)
                3 -> lastName = stringAdapter.fromJson(reader)
                4 -> photo = stringAdapter.fromJson(reader)
                5 -> username = stringAdapter.fromJson(reader)
                6 -> {
                    role = stringAdapter.fromJson(reader)
                    // Bit 6 stands for role, the seventh parameter. An explicit null still clears
                    // it, so role becomes null and not its default.
                    intErrorMarkerBits = intErrorMarkerBits and 0xffffffbf.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xffffffbe is -1 with bits 0 and 6 cleared, meaning both id and role were seen. For
        // example, {"role":"x"} leaves 0xffffffbf, which takes the reflective path with bit 0 set.
        if (intErrorMarkerBits == 0xffffffbe.toInt()) {
            return SharedByUserEntity(
                id = id,
                language = language,
                firstName = firstName,
                lastName = lastName,
                photo = photo,
                username = username,
                role = role,
            )
        }

        // Some defaulted properties were absent: go through the synthetic defaults constructor.
        var constructor = this.constructorRef
        if (constructor == null) {
            // Nine slots hold the seven properties in declaration order, then the int mask and the
            // marker class that Kotlin appends. If they mismatch, getDeclaredConstructor throws
            // NoSuchMethodException.
            val signature = arrayOfNulls<Class<*>>(9)
            signature[0] = Int::class.javaPrimitiveType
            signature[1] = String::class.java
            signature[2] = String::class.java
            signature[3] = String::class.java
            signature[4] = String::class.java
            signature[5] = String::class.java
            signature[6] = String::class.java
            signature[7] = Int::class.javaPrimitiveType
            signature[8] = Util.DEFAULT_CONSTRUCTOR_MARKER
            constructor = SharedByUserEntity::class.java.getDeclaredConstructor(*signature)
            this.constructorRef = constructor
        }

        // The trailing null fills the marker slot, and the mask tells the constructor which
        // arguments to replace with defaults.
        return constructor.newInstance(
            id,
            language,
            firstName,
            lastName,
            photo,
            username,
            role,
            intErrorMarkerBits,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: SharedByUserEntity?,
    ) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        // Every key is written, even one that holds null; how a null appears is left to the writer
        // and stringAdapter.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("firstName")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("lastName")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("photo")
        stringAdapter.toJson(writer, value.photo)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("role")
        stringAdapter.toJson(writer, value.role)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("SharedByUserEntity").append(')')
        }
}
