/*
 * Reads and writes Invoice as a JSON object whose four string keys (amount, currency, reference,
 * date) are all required. fromJson gathers values into nullable locals while scanning keys in any
 * order and skipping unknown ones. It builds the Invoice only after the object is closed. With no
 * defaults to fill, there is no bit mask or reflective constructor. toJson writes the keys in
 * declaration order.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvoiceJsonAdapter (
  moshi: Moshi
) : JsonAdapter<Invoice>() {
  private val options: JsonReader.Options = JsonReader.Options.of("amount", "currency", "reference",
      "date")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "amount")

  override fun toString(): String = "GeneratedJsonAdapter(" + "Invoice" + ")"

  override fun fromJson(reader: JsonReader): Invoice {
    var amount: String? = null
    var currency: String? = null
    var reference: String? = null
    var date: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a JSON null fails at once with unexpectedNull, reported at the
        // reader's current path; a repeated key overwrites the earlier value.
        0 -> amount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
            reader)
        1 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)
        2 -> reference = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reference",
            "reference", reader)
        3 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key that never appeared leaves its local null and fails with missingProperty; checks run
    // top to bottom, so the first absent key in this order is reported.
    return Invoice(
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
        reference = reference ?: throw Util.missingProperty("reference", "reference", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Invoice?) {
    // Null input throws instead of writing JSON null; use nullSafe() for nullable values.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amount")
    stringAdapter.toJson(writer, value.amount)
    writer.name("currency")
    stringAdapter.toJson(writer, value.currency)
    writer.name("reference")
    stringAdapter.toJson(writer, value.reference)
    writer.name("date")
    stringAdapter.toJson(writer, value.date)
    writer.endObject()
  }
}
