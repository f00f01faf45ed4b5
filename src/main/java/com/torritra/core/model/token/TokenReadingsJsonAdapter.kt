/*
 * Converts TokenReadings to and from JSON objects, using one shared list adapter for all six keys.
 * fromJson tracks in a bit mask which keys appeared. If any key was missing, it builds the object
 * through a cached reflective constructor that fills in the defaults.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class TokenReadingsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TokenReadings>() {
  /**
   * selectName returns the index in this list, so the cases 0 to 5 in fromJson depend on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("romaji", "hiragana", "pinyin",
      "hant", "hans", "jyutping")

  private val stringListAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "romaji")

  @Volatile
  private var constructorCache: Constructor<TokenReadings>? = null

  override fun fromJson(reader: JsonReader): TokenReadings {
    var romaji: List<String>? = null
    var hiragana: List<String>? = null
    var pinyin: List<String>? = null
    var hant: List<String>? = null
    var hans: List<String>? = null
    var jyutping: List<String>? = null

    // All bits start set, and each key read clears its own bit, from romaji at bit 0 to jyutping
    // at bit 5; any bit still set means that parameter takes its default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null stays null instead of becoming the empty-list default, and a
          // repeated key overwrites the earlier value.
          romaji = stringListAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hiragana = stringListAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          pinyin = stringListAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          hant = stringListAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          hans = stringListAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          jyutping = stringListAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when all six low bits were cleared. For example, if only romaji and pinyin
    // appear, the mask is 0xfffffffa, so the else branch runs and the other four fields get empty
    // lists.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with reflection default values have been assigned values.
      return TokenReadings(
        romaji = romaji,
        hiragana = hiragana,
        pinyin = pinyin,
        hant = hant,
        hans = hans,
        jyutping = jyutping
      )
    } else {
      // The constructor is looked up on first need and then cached; its extra Int and marker
      // parameters carry the mask that tells Kotlin which defaults to apply.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<TokenReadings> =
          this.constructorCache ?: TokenReadings::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      // Nulls passed for absent keys are ignored, because their mask bits are set.
      return localConstructor.newInstance(
        romaji,
        hiragana,
        pinyin,
        hant,
        hans,
        jyutping,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TokenReadings?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("romaji")
    stringListAdapter.toJson(writer, value.romaji)
    writer.name("hiragana")
    stringListAdapter.toJson(writer, value.hiragana)
    writer.name("pinyin")
    stringListAdapter.toJson(writer, value.pinyin)
    writer.name("hant")
    stringListAdapter.toJson(writer, value.hant)
    writer.name("hans")
    stringListAdapter.toJson(writer, value.hans)
    writer.name("jyutping")
    stringListAdapter.toJson(writer, value.jyutping)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TokenReadings)"
}
