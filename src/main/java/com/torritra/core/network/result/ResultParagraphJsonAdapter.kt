/*
 * Converts ResultParagraph to and from a JSON object with one "sentences" key. Reading hands the
 * list to sentencesAdapter and tracks in mask0 whether the key appeared. That mask decides between
 * the plain constructor and a reflective one that applies the default. Writing always emits the
 * key.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultParagraphJsonAdapter(
moshi: Moshi
) : JsonAdapter<ResultParagraph>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sentences")

  private val sentencesAdapter: JsonAdapter<List<ResultSentence>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, com.torritra.core.network.result.ResultSentence::class.java), emptySet(),
      "sentences")

  /**
   * Looked up once, then reused; a concurrent first call just repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ResultParagraph>? = null

  override fun fromJson(reader: JsonReader): ResultParagraph {
    var sentences: List<com.torritra.core.network.result.ResultSentence>? = null
    // All bits set means every parameter still uses its default; bit 0 stands for sentences.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected rather than replaced by the default.
          sentences = sentencesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentences",
              "sentences", reader)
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
    // Only when sentences was read is bit 0 cleared, so the plain constructor can be called.
    if (mask0 == 0xfffffffe.toInt()) {
      return ResultParagraph(
        sentences = sentences!!
      )
    } else {
      // For input {}, mask0 stays -1, so the Kotlin default constructor receives null with bit 0
      // set and substitutes emptyList().
      val localConstructor: Constructor<ResultParagraph> = constructorRef ?:
          ResultParagraph::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(
          sentences,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ResultParagraph?) {
    if (value == null) {
      // Null values are rejected here; callers must wrap the adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sentences")
    sentencesAdapter.toJson(writer, value.sentences)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ResultParagraph").append(')') }
}
