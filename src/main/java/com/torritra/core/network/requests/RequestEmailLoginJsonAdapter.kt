/*
 * Converts RequestEmailLogin to and from a JSON object with a single "email" key. While reading, a
 * bit mask records which keys were present. The object is then built either directly or through
 * the Kotlin defaults constructor, whose reflective lookup is cached for later reads. Writing
 * always emits the email key.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class RequestEmailLoginJsonAdapter(moshi: Moshi) : JsonAdapter<RequestEmailLogin>() {
    /**
     * A key's position in this list is the index selectName returns, and keys not in the list give
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * The constructor is looked up on the first read that needs defaults and reused afterwards;
     * volatile lets other threads see the stored constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RequestEmailLogin>? = null

    override fun fromJson(reader: JsonReader): RequestEmailLogin {
        // All bits set means nothing has been read yet. Reading email clears bit 0, so a present
        // email gives -2, which equals 0x1.inv().
        var mask0 = -1
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are consumed so reading can continue with the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still counts as present and clears the bit.
                    email = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
            }
        }
        reader.endObject()
        // Every defaulted field was present, so the defaults constructor is not needed.
        if (mask0 == 0x1.inv()) {
            return RequestEmailLogin(email)
        }
        val localConstructor = constructorRef
        return if (localConstructor == null) {
            val constructor = RequestEmailLogin::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
            // With email absent, mask0 stays -1, so the defaults constructor applies the declared
            // default for email.
            constructor.newInstance(
                email,
                mask0, null
            )
        } else {
            localConstructor.newInstance(
                email,
                mask0,
                null
            )
        }
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RequestEmailLogin").append(')')
    }

    override fun toJson(writer: JsonWriter, value_: RequestEmailLogin?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
