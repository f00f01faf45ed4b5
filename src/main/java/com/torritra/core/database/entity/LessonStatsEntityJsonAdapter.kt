/*
 * Converts LessonStatsEntity to and from a JSON object whose seven properties are all required and
 * non-null. fromJson collects values into nullable locals while reading the names in any order. It
 * then rejects the first missing property before building the entity with named arguments. toJson
 * writes the same seven names in declaration order. No constructor reflection or bit mask is
 * needed, because no property has a default.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class LessonStatsEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LessonStatsEntity>() {
  /**
   * The index in this list is what selectName returns; branches 0 to 6 follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "readWords",
      "lingqsCreated", "knownWords", "listeningTime", "coinsNew", "earnedCoins")

  private val contentIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "contentId")

  /**
   * All six Double properties share this adapter, not just readWords.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "readWords")

  override fun toString(): String = "GeneratedJsonAdapter(LessonStatsEntity)"

  /**
   * Builds the entity in one pass; a repeated key simply overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): LessonStatsEntity {
    var contentId: Int? = null
    var readWords: Double? = null
    var lingqsCreated: Double? = null
    var knownWords: Double? = null
    var listeningTime: Double? = null
    var coinsNew: Double? = null
    var earnedCoins: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          contentId = contentIdAdapter.fromJson(reader)
          // An explicit JSON null for a non-null property fails at once, reporting the reader's
          // path, rather than later as a missing property.
          if (contentId == null) {
            throw Util.unexpectedNull("contentId", "contentId", reader)
          }
        }
        1 -> {
          readWords = doubleAdapter.fromJson(reader)
          if (readWords == null) {
            throw Util.unexpectedNull("readWords", "readWords", reader)
          }
        }
        2 -> {
          lingqsCreated = doubleAdapter.fromJson(reader)
          if (lingqsCreated == null) {
            throw Util.unexpectedNull("lingqsCreated", "lingqsCreated", reader)
          }
        }
        3 -> {
          knownWords = doubleAdapter.fromJson(reader)
          if (knownWords == null) {
            throw Util.unexpectedNull("knownWords", "knownWords", reader)
          }
        }
        4 -> {
          listeningTime = doubleAdapter.fromJson(reader)
          if (listeningTime == null) {
            throw Util.unexpectedNull("listeningTime", "listeningTime", reader)
          }
        }
        5 -> {
          coinsNew = doubleAdapter.fromJson(reader)
          if (coinsNew == null) {
            throw Util.unexpectedNull("coinsNew", "coinsNew", reader)
          }
        }
        6 -> {
          earnedCoins = doubleAdapter.fromJson(reader)
          if (earnedCoins == null) {
            throw Util.unexpectedNull("earnedCoins", "earnedCoins", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName comes first because selectName does not consume a name it fails to match.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in declaration order, so an object lacking both contentId and earnedCoins
    // reports contentId.
    if (contentId == null) {
      throw Util.missingProperty("contentId", "contentId", reader)
    }
    if (readWords == null) {
      throw Util.missingProperty("readWords", "readWords", reader)
    }
    if (lingqsCreated == null) {
      throw Util.missingProperty("lingqsCreated", "lingqsCreated", reader)
    }
    if (knownWords == null) {
      throw Util.missingProperty("knownWords", "knownWords", reader)
    }
    if (listeningTime == null) {
      throw Util.missingProperty("listeningTime", "listeningTime", reader)
    }
    if (coinsNew == null) {
      throw Util.missingProperty("coinsNew", "coinsNew", reader)
    }
    if (earnedCoins == null) {
      throw Util.missingProperty("earnedCoins", "earnedCoins", reader)
    }
    // The checks above smart-cast every local to non-null.
    return LessonStatsEntity(
        contentId = contentId,
        readWords = readWords,
        lingqsCreated = lingqsCreated,
        knownWords = knownWords,
        listeningTime = listeningTime,
        coinsNew = coinsNew,
        earnedCoins = earnedCoins
    )
  }

  /**
   * Rejects null because this adapter always writes an object; wrapping it with nullSafe() emits
   * JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: LessonStatsEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentId")
    contentIdAdapter.toJson(writer, value_.contentId)
    writer.name("readWords")
    doubleAdapter.toJson(writer, value_.readWords)
    writer.name("lingqsCreated")
    doubleAdapter.toJson(writer, value_.lingqsCreated)
    writer.name("knownWords")
    doubleAdapter.toJson(writer, value_.knownWords)
    writer.name("listeningTime")
    doubleAdapter.toJson(writer, value_.listeningTime)
    writer.name("coinsNew")
    doubleAdapter.toJson(writer, value_.coinsNew)
    writer.name("earnedCoins")
    doubleAdapter.toJson(writer, value_.earnedCoins)
    writer.endObject()
  }
}
