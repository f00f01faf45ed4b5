/*
 * Converts ResultRegistrationError to and from a JSON object whose email and username keys hold
 * string lists, all handled through one shared list adapter. fromJson rejects a JSON null for
 * either key and marks present keys in a two-bit mask. It builds the object directly when both
 * keys appeared. Otherwise it calls the Kotlin defaults constructor, looked up once and cached in
 * constructorRef, so missing lists take their declared defaults. toJson writes email first, then
 * username.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ResultRegistrationErrorJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResultRegistrationError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "username")

    /**
     * One adapter for List<String> serves both keys.
     */
    private val listAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "emailError",
        )

    @Volatile
    private var constructorRef: Constructor<ResultRegistrationError>? = null


    /**
     * 45 is the exact length of the returned text.
     */
    override fun toString(): String = buildString(45) { append("GeneratedJsonAdapter(ResultRegistrationError)") }



    override fun fromJson(reader: JsonReader): ResultRegistrationError? {
        var emailError: List<String>? = null
        var usernameError: List<String>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    emailError = listAdapter.fromJson(reader)
                    // A JSON null is an error rather than a fall-back to the default list. The
                    // message names both the property and the JSON key.
                    if (emailError == null) {
                        throw Util.unexpectedNull(
                            "emailError",
                            "email", reader,
                        )
                    }

                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    usernameError = listAdapter.fromJson(reader)
                    if (usernameError == null) {
                        throw Util.unexpectedNull(
                            "usernameError",
                            "username", reader,
                        )
                    }

                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // -4 means bits 0 and 1 were both cleared. The casts only drop nullability, which the null
        // checks above already guarantee.
        return if (mask0 == -4) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            ResultRegistrationError(
                emailError = emailError as List<String>,
                usernameError = usernameError as List<String>,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResultRegistrationError> = this.constructorRef ?:
            ResultRegistrationError::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // If only email is present the mask is -2. Its set bit 1 makes the constructor use
            // usernameError's default empty list, and the null passed for it is ignored.
            localConstructor.newInstance(
                emailError,
                usernameError,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultRegistrationError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        listAdapter.toJson(writer, value_.emailError)
        writer.name("username")
        listAdapter.toJson(writer, value_.usernameError)
        writer.endObject()
    }
}
