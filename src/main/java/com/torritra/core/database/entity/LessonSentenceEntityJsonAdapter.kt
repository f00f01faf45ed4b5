/*
 * Converts LessonSentenceEntity to and from a JSON object with nine named properties, using Moshi.
 * fromJson reads the names in any order and records in a bit mask which defaulted constructor
 * parameters were supplied. When all of them appeared, it calls the primary constructor; otherwise
 * it calls a reflected constructor that accepts the mask. toJson writes every property in a fixed
 * order through the same per-type adapters. The cached reflected constructor is the only state
 * shared between calls.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.LessonTextToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LessonSentenceEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LessonSentenceEntity>() {
  /**
   * The position of each name in this list is the index selectName returns, so the list must stay
   * in step with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lessonId", "tokens", "text",
      "normalizedText", "index", "timestamp", "startParagraph", "url", "opentag")

  private val lessonIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "lessonId")

  private val tokensAdapter: JsonAdapter<List<LessonTextToken>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LessonTextToken::class.java),
      emptySet(), "tokens")

  /**
   * One String? adapter serves text, normalizedText, url and opentag, and lessonIdAdapter likewise
   * serves index, because each group shares a type.
   */
  private val textAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * Float::class.javaObjectType supplies the boxed Float element type that a List needs.
   */
  private val timestampAdapter: JsonAdapter<List<Float>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Float::class.javaObjectType),
      emptySet(), "timestamp")

  private val startParagraphAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "startParagraph")

  @Volatile
  private var constructorRef: Constructor<LessonSentenceEntity>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LessonSentenceEntity)"

  override fun fromJson(reader: JsonReader): LessonSentenceEntity {
    var localConstructor: Constructor<LessonSentenceEntity>? = constructorRef
    var lessonId: Int? = null
    var tokens: List<LessonTextToken>? = null
    var text: String? = null
    var normalizedText: String? = null
    var index: Int? = null
    var timestamp: List<Float>? = null
    var startParagraph: Boolean? = false
    var url: String? = null
    var opentag: String? = null
    // Bit n stands for constructor parameter n, and a set bit means that parameter's default is
    // used. Only tokens (1), timestamp (5), startParagraph (6), url (7) and opentag (8) ever get
    // cleared, so startParagraph's initial false is never used on its own.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          lessonId = lessonIdAdapter.fromJson(reader)
          if (lessonId == null) {
            throw Util.unexpectedNull("lessonId", "lessonId", reader)
          }
        }
        1 -> {
          tokens = tokensAdapter.fromJson(reader)
          if (tokens == null) {
            throw Util.unexpectedNull("tokens", "tokens", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          text = textAdapter.fromJson(reader)
        }
        3 -> {
          normalizedText = textAdapter.fromJson(reader)
        }
        4 -> {
          index = lessonIdAdapter.fromJson(reader)
          if (index == null) {
            throw Util.unexpectedNull("index", "index", reader)
          }
        }
        5 -> {
          timestamp = timestampAdapter.fromJson(reader)
          // A JSON null is accepted here and still clears the bit, so an explicit null replaces
          // the default.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          startParagraph = startParagraphAdapter.fromJson(reader)
          if (startParagraph == null) {
            throw Util.unexpectedNull("startParagraph", "startParagraph", reader)
          }
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          url = textAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          opentag = textAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe1d is -1 with bits 1, 5, 6, 7 and 8 cleared (0x2+0x20+0x40+0x80+0x100 = 0x1e2), so
    // this branch runs only when all five defaulted properties were read.
    if (mask0 == 0xfffffe1d.toInt()) {
      if (lessonId == null) {
        throw Util.missingProperty("lessonId", "lessonId", reader)
      }
      val lessonIdValue = lessonId

      if (index == null) {
        throw Util.missingProperty("index", "index", reader)
      }
      val indexValue = index

      // Not null here, because bit 6 is cleared only after the null check in branch 6.
      val startParagraphValue = startParagraph!!
      return LessonSentenceEntity(lessonIdValue, tokens!!, text, normalizedText, indexValue,
          timestamp, startParagraphValue, url, opentag)
    } else {
      // Looks up the constructor that takes the nine parameters plus an Int mask and a marker,
      // matching the parameter types exactly. A missing tokens key passes null with its bit still
      // set.
      @Suppress("UNCHECKED_CAST")
      localConstructor= this.constructorRef ?: LessonSentenceEntity::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, List::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, List::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The required properties are checked after the lookup, so a missing lessonId or index still
      // caches the constructor first.
      if (lessonId == null) {
        throw Util.missingProperty("lessonId", "lessonId", reader)
      }
      if (index == null) {
        throw Util.missingProperty("index", "index", reader)
      }
      // The trailing null fills the marker parameter. An absent text or normalizedText stays null,
      // because neither has a mask bit.
      return localConstructor.newInstance(lessonId, tokens, text, normalizedText, index, timestamp,
          startParagraph, url, opentag, mask0, null)
    }
  }

  /**
   * Writes all nine names, including null values, which the writer's own null setting then keeps
   * or drops.
   */
  override fun toJson(writer: JsonWriter, value_: LessonSentenceEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lessonId")
    lessonIdAdapter.toJson(writer, value_.lessonId)
    writer.name("tokens")
    tokensAdapter.toJson(writer, value_.tokens)
    writer.name("text")
    textAdapter.toJson(writer, value_.text)
    writer.name("normalizedText")
    textAdapter.toJson(writer, value_.normalizedText)
    writer.name("index")
    lessonIdAdapter.toJson(writer, value_.index)
    writer.name("timestamp")
    timestampAdapter.toJson(writer, value_.timestamp)
    writer.name("startParagraph")
    startParagraphAdapter.toJson(writer, value_.startParagraph)
    writer.name("url")
    textAdapter.toJson(writer, value_.url)
    writer.name("opentag")
    textAdapter.toJson(writer, value_.opentag)
    writer.endObject()
  }
}
