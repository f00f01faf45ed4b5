/*
 * Converts ResultRegistrationValidation to and from a JSON object with the keys email and
 * username, each a ValidationMessage handled by one shared adapter. fromJson skips unknown keys
 * and records present keys in a two-bit mask. It uses the plain constructor when both keys
 * appeared, or else the reflective defaults constructor cached in constructorRef. toJson always
 * writes both keys.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class ResultRegistrationValidationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResultRegistrationValidation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "username")

    /**
     * Both keys use this adapter, since they hold the same type.
     */
    private val messageAdapter: JsonAdapter<ValidationMessage> = moshi.adapter(
        ValidationMessage::class.java,
        emptySet(), "email",
    )

    @Volatile
    private var constructorRef: Constructor<ResultRegistrationValidation>? = null


    /**
     * 50 is the exact length of the returned text.
     */
    override fun toString(): String =
        buildString(50) { append("GeneratedJsonAdapter(ResultRegistrationValidation)") }



    override fun fromJson(reader: JsonReader): ResultRegistrationValidation? {
        var email: ValidationMessage? = null
        var username: ValidationMessage? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // Values are not null-checked, so a JSON null is stored and the key still counts
                // as present.
                0 -> {
                    email = messageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    username = messageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared. If username is missing the mask is -2, and the
        // defaults constructor sets username to its declared null.
        return if (mask0 == -4) {
            // All parameters with defaults are set, invoke the constructor directly
            ResultRegistrationValidation(
                email = email,
                username = username,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResultRegistrationValidation> = this.constructorRef ?:
            ResultRegistrationValidation::class.java.getDeclaredConstructor(ValidationMessage::class.java, ValidationMessage::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The argument order follows the looked-up signature: both values, the mask, then null
            // for the marker.
            localConstructor.newInstance(
                email,
                username,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes email before username whether or not either value is null.
     */
    override fun toJson(writer: JsonWriter, value_: ResultRegistrationValidation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        messageAdapter.toJson(writer, value_.email)
        writer.name("username")
        messageAdapter.toJson(writer, value_.username)
        writer.endObject()
    }
}
