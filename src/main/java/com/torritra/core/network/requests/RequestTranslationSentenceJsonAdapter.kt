/*
 * Reads and writes RequestTranslationSentence as a JSON object with six keys. fromJson collects
 * each key into a nullable local and builds the object after endObject. Missing keys fall back to
 * the data class defaults, except index and timestamp, which are required. toJson always writes
 * all six names in a fixed order, including translations when it is null.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestTranslationSentenceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RequestTranslationSentence>() {
  /**
   * selectName returns a position in this list, and that position picks the branch in the when
   * block of fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("index", "timestamp", "text", "translations", "lone", "action")

  private val indexAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      setOf(), "index")

  /**
   * javaObjectType asks for boxed Double elements, which a generic List needs.
   */
  private val timestampAdapter: JsonAdapter<List<Double>> =
      moshi.adapter<List<Double>>(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      setOf(), "timestamp")

  private val textAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, setOf(),
      "text")

  private val translationsAdapter: JsonAdapter<List<RequestTranslation>?> =
      moshi.adapter<List<RequestTranslation>?>(Types.newParameterizedType(List::class.java, RequestTranslation::class.java),
      setOf(), "translations")

  private val loneAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      setOf(), "lone")

  override fun toString(): String = "GeneratedJsonAdapter(RequestTranslationSentence)"

  override fun fromJson(reader: JsonReader): RequestTranslationSentence {
    var index: Int? = null
    var timestamp: List<Double>? = null
    var text: String? = null
    var translations: List<RequestTranslation>? = null
    var lone: Boolean? = null
    var action: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A key that repeats keeps its last value, and unknown keys are skipped.
      when (reader.selectName(options)) {
        0 -> {
          index = indexAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
              reader)
        }
        1 -> {
          timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
        }
        2 -> {
          // An explicit null for text, lone or action throws here and does not fall back to the
          // default. Only an absent key gets the default.
          text = textAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
        3 -> {
          // translations is the only optional field that accepts an explicit null.
          translations = translationsAdapter.fromJson(reader)
        }
        4 -> {
          lone = loneAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lone", "lone", reader)
        }
        5 -> {
          // action shares textAdapter because it is also a non-null String.
          action = textAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"index":3,"timestamp":[1.5]} yields text "", translations null, lone true and
    // action "update". Leaving out index or timestamp throws missingProperty.
    return RequestTranslationSentence(
        index = index ?: throw Util.missingProperty("index", "index", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        text = text ?: "",
        translations = translations,
        lone = lone ?: true,
        action = action ?: "update"
        )
  }

  override fun toJson(writer: JsonWriter, value: RequestTranslationSentence?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("index")
    indexAdapter.toJson(writer, value.index)
    writer.name("timestamp")
    timestampAdapter.toJson(writer, value.timestamp)
    writer.name("text")
    textAdapter.toJson(writer, value.text)
    writer.name("translations")
    translationsAdapter.toJson(writer, value.translations)
    writer.name("lone")
    loneAdapter.toJson(writer, value.lone)
    writer.name("action")
    textAdapter.toJson(writer, value.action)
    writer.endObject()
  }
}
