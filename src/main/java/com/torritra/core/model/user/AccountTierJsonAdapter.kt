/*
 * Converts AccountTier to and from JSON with Moshi, using separate int, string and boxed-boolean
 * adapters. fromJson skips unknown names and requires id and title. It records in a bitmask
 * whether lifetimePremium appeared. Then it uses the plain constructor or a cached reflective
 * default-argument constructor. toJson writes all three fields in fixed order.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class AccountTierJsonAdapter(moshi: Moshi) : JsonAdapter<AccountTier>() {
    /**
     * Index order matters: 0 is id, 1 is title, 2 is lifetimePremium, and -1 is any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "lifetimePremium")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * The boxed type lets a JSON null come back as null for the optional flag.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "lifetimePremium")

    @Volatile
    private var constructorCache: Constructor<AccountTier>? = null

    override fun fromJson(reader: JsonReader): AccountTier {
        reader.beginObject()
        // Bit 2 (value 4) stands for lifetimePremium, the third parameter; id and title have no
        // defaults, so they need no bit.
        var i = -1
        var id: Int? = null
        var title: String? = null
        var lifetimePremium: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                        reader)
                2 -> {
                    // Unlike id and title, a JSON null is accepted here, and the field still
                    // counts as given.
                    lifetimePremium = booleanAdapter.fromJson(reader)
                    // Clear the default bit of [lifetimePremium], it was given explicitly
                    i = i and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // Example: -1 & ~4 = -5, so -5 means lifetimePremium appeared in the JSON, even if its
        // value was null.
        return if (i == -5) {
            AccountTier(
                id ?: throw Util.missingProperty("id", "id", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                lifetimePremium)
        } else {
            // Missing fields take their defaults through the synthetic constructor
            val localConstructor: Constructor<AccountTier> = this.constructorCache ?:
            AccountTier::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorCache = it }
            // id is unboxed into the primitive int parameter, and the set bit 2 makes the
            // constructor use the null default for lifetimePremium.
            localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    title ?: throw Util.missingProperty("title", "title", reader),
                    lifetimePremium, i, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: AccountTier?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("lifetimePremium")
        booleanAdapter.toJson(writer, value.lifetimePremium)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AccountTier)"
    }
}
