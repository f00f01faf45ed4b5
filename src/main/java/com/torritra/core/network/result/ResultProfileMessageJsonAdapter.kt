/*
 * Converts ResultProfileMessage to and from a JSON object with the keys message and type, passing
 * each value to a Moshi adapter. fromJson records in a two-bit mask which keys appeared. It calls
 * the plain constructor when both did, and otherwise the reflective defaults constructor cached in
 * constructorRef. toJson always writes both keys.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class ResultProfileMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResultProfileMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "type")

    private val messageAdapter: JsonAdapter<MessageProfile> = moshi.adapter(
        MessageProfile::class.java,
        emptySet(), "message",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "type",
    )

    @Volatile
    private var constructorRef: Constructor<ResultProfileMessage>? = null


    /**
     * 42 is the exact length of the returned text.
     */
    override fun toString(): String = buildString(42) { append("GeneratedJsonAdapter(ResultProfileMessage)") }



    override fun fromJson(reader: JsonReader): ResultProfileMessage? {
        var message: MessageProfile? = null
        var type: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1, and both name and value are skipped so the next hasNext starts
            // at the following key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // There is no null check here, so a JSON null is stored and still counts as
                // present.
                0 -> {
                    message = messageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, so both keys were read. If only message is present
        // the mask is -2, and bit 1 makes the constructor give type its default null.
        return if (mask0 == -4) {
            // All parameters with defaults are set, invoke the constructor directly
            ResultProfileMessage(
                message = message,
                type = type,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResultProfileMessage> = this.constructorRef ?:
            ResultProfileMessage::class.java.getDeclaredConstructor(MessageProfile::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments match the looked-up signature: both values, the mask, then null for
            // the marker.
            localConstructor.newInstance(
                message,
                type,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultProfileMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        messageAdapter.toJson(writer, value_.message)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
