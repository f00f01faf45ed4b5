/*
 * Converts ResultSentence to and from a JSON object with seven known keys. fromJson reads fields
 * in any order into locals, chosen by each key's index in options, and skips unknown keys. Only
 * after the closing brace does it build the sentence, filling defaults for what never arrived.
 * toJson always writes all seven keys in one fixed order. Strings share one nullable adapter,
 * while tokens, index and timestamp each have their own.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class ResultSentenceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultSentence>() {
  /**
   * Indices 0 to 6 here are the branch numbers in fromJson, so adding or moving a name means
   * changing the when too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tokens",
      "text",
      "normalizedText",
      "index",
      "timestamp",
      "url",
      "opentag")

  private val tokensAdapter: JsonAdapter<List<ResultTextToken>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ResultTextToken::class.java), emptySet(),
          "tokens")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * The boxed Integer type lets a JSON null map to a null index.
   */
  private val indexAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "index")

  private val timestampAdapter: JsonAdapter<List<Float>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Float::class.javaObjectType),
          emptySet(), "timestamp")

  override fun toString(): String = "GeneratedJsonAdapter(ResultSentence)"

  override fun fromJson(reader: JsonReader): ResultSentence {
    var tokens: List<ResultTextToken>? = null
    var text: String? = null
    var normalizedText: String? = null
    var index: Int? = null
    // Stays the default when the field is absent; an explicit null is kept.
    var timestamp: List<Float>? = emptyList()
    var url: String? = null
    var opentag: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing tokens key gives an empty list below, while an explicit null throws.
        0 -> tokens = tokensAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("tokens", "tokens", reader)

        1 -> text = stringAdapter.fromJson(reader)

        2 -> normalizedText = stringAdapter.fromJson(reader)

        3 -> index = indexAdapter.fromJson(reader)

        4 -> timestamp = timestampAdapter.fromJson(reader)

        5 -> url = stringAdapter.fromJson(reader)

        6 -> opentag = stringAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"text":"hi","timestamp":null} gives empty tokens, a null index and a null
    // timestamp; without the timestamp key, timestamp would be an empty list.
    return ResultSentence(
        tokens = tokens ?: emptyList(),
        text = text,
        normalizedText = normalizedText,
        index = index,
        timestamp = timestamp,
        url = url,
        opentag = opentag
    )
  }

  /**
   * Writes every key even when its value is null; a null sentence itself is refused.
   */
  override fun toJson(writer: JsonWriter, value0: ResultSentence?) {
    if (value0 == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tokens")
    tokensAdapter.toJson(writer, value0.tokens)
    writer.name("text")
    stringAdapter.toJson(writer, value0.text)
    writer.name("normalizedText")
    stringAdapter.toJson(writer, value0.normalizedText)
    writer.name("index")
    indexAdapter.toJson(writer, value0.index)
    writer.name("timestamp")
    timestampAdapter.toJson(writer, value0.timestamp)
    writer.name("url")
    stringAdapter.toJson(writer, value0.url)
    writer.name("opentag")
    stringAdapter.toJson(writer, value0.opentag)
    writer.endObject()
  }
}
