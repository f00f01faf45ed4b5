/*
 * Converts AppleDetails to and from JSON with Moshi, using one string adapter for all three
 * fields. fromJson accepts names in any order and skips unknown ones. It rejects explicit nulls
 * while reading and absent names after the closing brace. None of the fields has a default, so the
 * primary constructor is always used. toJson writes transactionId, originalTransactionId and
 * productId in that order.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

@Suppress("unused")
class AppleDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<AppleDetails>() {
    /**
     * selectName returns 0, 1 or 2 in this order, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transactionId",
        "originalTransactionId", "productId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "transactionId")

    override fun fromJson(reader: JsonReader): AppleDetails {
        reader.beginObject()
        var transactionId: String? = null
        var originalTransactionId: String? = null
        var productId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Null and absence are told apart: a null value throws here, and absence throws at
                // construction.
                0 -> transactionId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("transactionId", "transactionId", reader)
                1 -> originalTransactionId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("originalTransactionId", "originalTransactionId",
                                reader)
                2 -> productId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("productId", "productId", reader)
            }
        }
        reader.endObject()
        // Checks run in parameter order, so the first missing name found is the one reported.
        return AppleDetails(
            transactionId ?: throw Util.missingProperty("transactionId", "transactionId", reader),
            originalTransactionId ?: throw Util.missingProperty("originalTransactionId",
                    "originalTransactionId", reader),
            productId ?: throw Util.missingProperty("productId", "productId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AppleDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, because the class has no optional ones.
        writer.beginObject()
        writer.name("transactionId")
        stringAdapter.toJson(writer, value.transactionId)
        writer.name("originalTransactionId")
        stringAdapter.toJson(writer, value.originalTransactionId)
        writer.name("productId")
        stringAdapter.toJson(writer, value.productId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppleDetails)"
    }
}
