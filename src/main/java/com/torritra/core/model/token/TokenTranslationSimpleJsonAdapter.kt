/*
 * Converts TokenTranslationSimple to and from a JSON object with a single translatedText key.
 * fromJson rejects a null value and skips unknown keys. When the key is missing, it falls back to
 * a cached reflective constructor that supplies the declared default.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class TokenTranslationSimpleJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TokenTranslationSimple>() {
  private val options: JsonReader.Options = JsonReader.Options.of("translatedText")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "translatedText")

  @Volatile
  private var constructorCache: Constructor<TokenTranslationSimple>? = null

  override fun fromJson(reader: JsonReader): TokenTranslationSimple {
    var translatedText: String? = null

    // Bit 0 is cleared when translatedText is read; if it stays set, the default is used.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike the nullable lists in TokenReadings, a JSON null here throws instead of being
          // stored.
          translatedText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "translatedText", "translatedText", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, with the key present mask0 is 0xfffffffe and the primary constructor runs; with
    // the key absent mask0 stays -1.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with reflection default values have been assigned values.
      return TokenTranslationSimple(
        translatedText = translatedText as String
      )
    } else {
      // The defaults constructor is found once and cached in a @Volatile field for later calls.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<TokenTranslationSimple> =
          this.constructorCache ?: TokenTranslationSimple::class.java.getDeclaredConstructor(
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      return localConstructor.newInstance(
        translatedText,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TokenTranslationSimple?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("translatedText")
    stringAdapter.toJson(writer, value.translatedText)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TokenTranslationSimple)"
}
