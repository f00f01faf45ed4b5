package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import ne.l_2
import pe.b_2

/**
 * Every field is required, so no default mask or reflection is needed.
 */
@Suppress("unused")
class AppleDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<AppleDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("transactionId",
        "originalTransactionId", "productId")

    /**
     * Shared by all three string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "transactionId")

    override fun fromJson(reader: JsonReader): AppleDetails {
        reader.c()
        var transactionId: String? = null
        var originalTransactionId: String? = null
        var productId: String? = null
        while (reader.g()) {
            // -1 means an unknown key; its name and value are skipped.
            when (reader.u(options)) {
                -1 -> {
                    reader.w()
                    reader.x()
                }
                // A null value is rejected at once, naming the field.
                0 -> transactionId = stringAdapter.fromJson(reader) ?:
                        throw b_2.l("transactionId", "transactionId", reader)
                1 -> originalTransactionId = stringAdapter.fromJson(reader) ?:
                        throw b_2.l("originalTransactionId", "originalTransactionId",
                                reader)
                2 -> productId = stringAdapter.fromJson(reader) ?:
                        throw b_2.l("productId", "productId", reader)
            }
        }
        reader.e()
        // Keys that never appeared are reported here as missing.
        return AppleDetails(
            transactionId ?: throw b_2.f("transactionId", "transactionId", reader),
            originalTransactionId ?: throw b_2.f("originalTransactionId",
                    "originalTransactionId", reader),
            productId ?: throw b_2.f("productId", "productId", reader)
        )
    }

    /**
     * Writes all three fields in declaration order.
     */
    override fun toJson(writer: l_2, value: AppleDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.h("transactionId")
        stringAdapter.toJson(writer, value.transactionId)
        writer.h("originalTransactionId")
        stringAdapter.toJson(writer, value.originalTransactionId)
        writer.h("productId")
        stringAdapter.toJson(writer, value.productId)
        writer.f()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppleDetails)"
    }
}
