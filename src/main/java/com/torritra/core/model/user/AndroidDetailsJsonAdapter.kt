package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import ne.l_2
import pe.b_2

/**
 * No defaults exist, so the plain constructor is always used.
 */
@Suppress("unused")
class AndroidDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<AndroidDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "orderId")

    /**
     * One string adapter serves both fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): AndroidDetails {
        reader.c()
        var token: String? = null
        var orderId: String? = null
        while (reader.g()) {
            when (reader.u(options)) {
                -1 -> {
                    reader.w()
                    reader.x()
                }
                // An explicit null fails here; a missing key fails at construction instead.
                0 -> token = stringAdapter.fromJson(reader) ?:
                        throw b_2.l("token", "token", reader)
                1 -> orderId = stringAdapter.fromJson(reader) ?:
                        throw b_2.l("orderId", "orderId", reader)
            }
        }
        reader.e()
        // Missing keys throw after the whole object is read.
        return AndroidDetails(
            token ?: throw b_2.f("token", "token", reader),
            orderId ?: throw b_2.f("orderId", "orderId", reader)
        )
    }

    override fun toJson(writer: l_2, value: AndroidDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.h("token")
        stringAdapter.toJson(writer, value.token)
        writer.h("orderId")
        stringAdapter.toJson(writer, value.orderId)
        writer.f()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AndroidDetails)"
    }
}
