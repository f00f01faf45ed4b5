/*
 * Reads and writes RequestTranslation as a JSON object with the keys "text", "language" and
 * "type". fromJson walks the object key by key, stores each value in a local variable, and builds
 * the data class only after endObject. text and language are required and must not be null, while
 * type may be absent or null. toJson writes all three names in a fixed order.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestTranslationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RequestTranslation>() {
  /**
   * The order of these names fixes the indexes returned by selectName, so it must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "language", "type")

  private val textAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, setOf(),
      "text")

  /**
   * This adapter is typed as nullable, so a JSON null for "type" is accepted instead of raising an
   * error.
   */
  private val typeAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, setOf(),
      "type")

  override fun toString(): String = "GeneratedJsonAdapter(RequestTranslation)"

  override fun fromJson(reader: JsonReader): RequestTranslation {
    var text: String? = null
    var language: String? = null
    var type: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one. Keys not in options
      // return -1 and are skipped along with their values.
      when (reader.selectName(options)) {
        0 -> {
          text = textAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
        1 -> {
          // language reuses textAdapter because it has the same String type.
          language = textAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
              "language", reader)
        }
        2 -> {
          type = typeAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is still null here and raises missingProperty. An explicit null
    // was already rejected above with unexpectedNull.
    return RequestTranslation(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        language = language ?: throw Util.missingProperty("language", "language", reader),
        type = type
        )
  }

  override fun toJson(writer: JsonWriter, value: RequestTranslation?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    textAdapter.toJson(writer, value.text)
    writer.name("language")
    textAdapter.toJson(writer, value.language)
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
