/*
 * Converts LanguageStats to and from JSON with Moshi. fromJson walks the object once and checks
 * each key against a fixed table of 27 names. The key's position in that table picks the branch
 * that fills a local nullable slot. After the object closes, it builds the record and throws if
 * any slot is still empty. toJson writes the same 27 keys back in one fixed order. One String
 * adapter and one LanguageStatValue adapter, both taken from the Moshi instance at construction,
 * are shared by every field.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Both delegate adapters are fetched once in the constructor from the Moshi passed in, so a Moshi
 * that cannot supply an adapter for LanguageStatValue fails when this adapter is created rather
 * than on the first parse.
 */
class LanguageStatsJsonAdapter(moshi: Moshi) : JsonAdapter<LanguageStats>() {
  /**
   * A name's position in this list is the number selectName returns, and the when branches in
   * fromJson are numbered to match: language is 0, period 1, wpm 9, speaking 26. Reordering,
   * inserting or removing a name here without renumbering the branches would put values into the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("language", "period",
      "lessonCompleted", "speakingUsage", "coinsWords", "lessonShared", "translationsShared",
      "lessonPublished", "studyTime", "wpm", "lessonTaken", "translationsCreated", "learnedWords",
      "readingUsage", "listening", "earnedCoins", "coinsRead", "reviewUsage", "listeningUsage",
      "writing", "createdLingQs", "knownWords", "lessonImported", "translationsUsed", "reading",
      "coinsListen", "speaking")

  /**
   * Serves both String fields; the trailing name only labels errors raised while looking the
   * adapter up.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "language")

  /**
   * A single LanguageStatValue adapter is reused for all twenty-five stat fields, both when
   * reading and when writing.
   */
  private val statValueAdapter: JsonAdapter<LanguageStatValue> =
      moshi.adapter(LanguageStatValue::class.java, emptySet(), "lessonCompleted")

  /**
   * Keys may come in any order, and presence is only checked after the closing brace is read. A
   * repeated key overwrites the earlier value, since each branch simply reassigns its slot.
   */
  override fun fromJson(reader: JsonReader): LanguageStats {
    // Each slot starts null, meaning the key has not been seen yet; a slot can only become
    // non-null in a branch below, because an explicit JSON null throws instead of being stored.
    var language: String? = null
    var period: String? = null
    var lessonCompleted: LanguageStatValue? = null
    var speakingUsage: LanguageStatValue? = null
    var coinsWords: LanguageStatValue? = null
    var lessonShared: LanguageStatValue? = null
    var translationsShared: LanguageStatValue? = null
    var lessonPublished: LanguageStatValue? = null
    var studyTime: LanguageStatValue? = null
    var wpm: LanguageStatValue? = null
    var lessonTaken: LanguageStatValue? = null
    var translationsCreated: LanguageStatValue? = null
    var learnedWords: LanguageStatValue? = null
    var readingUsage: LanguageStatValue? = null
    var listening: LanguageStatValue? = null
    var earnedCoins: LanguageStatValue? = null
    var coinsRead: LanguageStatValue? = null
    var reviewUsage: LanguageStatValue? = null
    var listeningUsage: LanguageStatValue? = null
    var writing: LanguageStatValue? = null
    var createdLingQs: LanguageStatValue? = null
    var knownWords: LanguageStatValue? = null
    var lessonImported: LanguageStatValue? = null
    var translationsUsed: LanguageStatValue? = null
    var reading: LanguageStatValue? = null
    var coinsListen: LanguageStatValue? = null
    var speaking: LanguageStatValue? = null
    // Fails unless the next token opens an object, so a top-level array or scalar is rejected
    // before any field is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName consumes the key only when it is in options; for any other key it returns -1
      // and leaves the name unread, which is why the -1 branch must skip the name before the
      // value.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null, as in "language": null, is rejected here with an exception naming
          // the property, rather than being left for the missing-property check after the loop.
          language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
              "language", reader)
        }
        1 -> {
          period = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("period", "period",
              reader)
        }
        2 -> {
          // The stat branches follow the same null rule as the String ones but decode through
          // statValueAdapter; how a LanguageStatValue itself is read is left to that adapter.
          lessonCompleted = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lessonCompleted", "lessonCompleted", reader)
        }
        3 -> {
          speakingUsage = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("speakingUsage", "speakingUsage", reader)
        }
        4 -> {
          coinsWords = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coinsWords",
              "coinsWords", reader)
        }
        5 -> {
          lessonShared = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lessonShared", "lessonShared", reader)
        }
        6 -> {
          translationsShared = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("translationsShared", "translationsShared", reader)
        }
        7 -> {
          lessonPublished = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lessonPublished", "lessonPublished", reader)
        }
        8 -> {
          studyTime = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studyTime",
              "studyTime", reader)
        }
        9 -> {
          wpm = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wpm", "wpm", reader)
        }
        10 -> {
          lessonTaken = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lessonTaken", "lessonTaken", reader)
        }
        11 -> {
          translationsCreated = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("translationsCreated", "translationsCreated", reader)
        }
        12 -> {
          learnedWords = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("learnedWords", "learnedWords", reader)
        }
        13 -> {
          readingUsage = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("readingUsage", "readingUsage", reader)
        }
        14 -> {
          listening = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("listening", "listening", reader)
        }
        15 -> {
          earnedCoins = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("earnedCoins", "earnedCoins", reader)
        }
        16 -> {
          coinsRead = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coinsRead",
              "coinsRead", reader)
        }
        17 -> {
          reviewUsage = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("reviewUsage", "reviewUsage", reader)
        }
        18 -> {
          listeningUsage = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("listeningUsage", "listeningUsage", reader)
        }
        19 -> {
          writing = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("writing",
              "writing", reader)
        }
        20 -> {
          createdLingQs = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("createdLingQs", "createdLingQs", reader)
        }
        21 -> {
          knownWords = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("knownWords",
              "knownWords", reader)
        }
        22 -> {
          lessonImported = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lessonImported", "lessonImported", reader)
        }
        23 -> {
          translationsUsed = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("translationsUsed", "translationsUsed", reader)
        }
        24 -> {
          reading = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reading",
              "reading", reader)
        }
        25 -> {
          coinsListen = statValueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("coinsListen", "coinsListen", reader)
        }
        26 -> {
          // speaking is the last entry in options, at index 26. A new field needs the next index,
          // plus a matching branch, slot, constructor argument and toJson entry.
          speaking = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speaking",
              "speaking", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well keeps the reader aligned: for "extra": [1, 2], skipValue
          // consumes the whole array, so the next pass of the loop starts at the following key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader just after this object so that a caller
    // reading a surrounding array or object can carry on.
    reader.endObject()
    // Named arguments are evaluated in the order written, so when several keys are missing, the
    // exception names the first of them in this list. For example, an object with only language
    // and period fails on lessonCompleted.
    return LanguageStats(
        language = language ?: throw Util.missingProperty("language", "language", reader),
        period = period ?: throw Util.missingProperty("period", "period", reader),
        lessonCompleted = lessonCompleted ?: throw Util.missingProperty("lessonCompleted",
            "lessonCompleted", reader),
        speakingUsage = speakingUsage ?: throw Util.missingProperty("speakingUsage",
            "speakingUsage", reader),
        coinsWords = coinsWords ?: throw Util.missingProperty("coinsWords", "coinsWords", reader),
        lessonShared = lessonShared ?: throw Util.missingProperty("lessonShared", "lessonShared",
            reader),
        translationsShared = translationsShared ?: throw
            Util.missingProperty("translationsShared", "translationsShared", reader),
        lessonPublished = lessonPublished ?: throw Util.missingProperty("lessonPublished",
            "lessonPublished", reader),
        studyTime = studyTime ?: throw Util.missingProperty("studyTime", "studyTime", reader),
        wpm = wpm ?: throw Util.missingProperty("wpm", "wpm", reader),
        lessonTaken = lessonTaken ?: throw Util.missingProperty("lessonTaken", "lessonTaken",
            reader),
        translationsCreated = translationsCreated ?: throw
            Util.missingProperty("translationsCreated", "translationsCreated", reader),
        learnedWords = learnedWords ?: throw Util.missingProperty("learnedWords", "learnedWords",
            reader),
        readingUsage = readingUsage ?: throw Util.missingProperty("readingUsage", "readingUsage",
            reader),
        listening = listening ?: throw Util.missingProperty("listening", "listening", reader),
        earnedCoins = earnedCoins ?: throw Util.missingProperty("earnedCoins", "earnedCoins",
            reader),
        coinsRead = coinsRead ?: throw Util.missingProperty("coinsRead", "coinsRead", reader),
        reviewUsage = reviewUsage ?: throw Util.missingProperty("reviewUsage", "reviewUsage",
            reader),
        listeningUsage = listeningUsage ?: throw Util.missingProperty("listeningUsage",
            "listeningUsage", reader),
        writing = writing ?: throw Util.missingProperty("writing", "writing", reader),
        createdLingQs = createdLingQs ?: throw Util.missingProperty("createdLingQs", "createdLingQs",
            reader),
        knownWords = knownWords ?: throw Util.missingProperty("knownWords", "knownWords", reader),
        lessonImported = lessonImported ?: throw Util.missingProperty("lessonImported",
            "lessonImported", reader),
        translationsUsed = translationsUsed ?: throw Util.missingProperty("translationsUsed",
            "translationsUsed", reader),
        reading = reading ?: throw Util.missingProperty("reading", "reading", reader),
        coinsListen = coinsListen ?: throw Util.missingProperty("coinsListen", "coinsListen",
            reader),
        speaking = speaking ?: throw Util.missingProperty("speaking", "speaking", reader)
    )
  }

  /**
   * Writes every field unconditionally, in the fixed order below, whatever order the keys were
   * read in. Keys skipped as unknown during fromJson are not kept, so a read-then-write round trip
   * drops them.
   */
  override fun toJson(writer: JsonWriter, value: LanguageStats?) {
    // A null LanguageStats is refused with a NullPointerException; callers who need to write null
    // must use the nullSafe wrapper named in the message.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("language")
    stringAdapter.toJson(writer, value.language)
    writer.name("period")
    stringAdapter.toJson(writer, value.period)
    writer.name("lessonCompleted")
    statValueAdapter.toJson(writer, value.lessonCompleted)
    writer.name("speakingUsage")
    statValueAdapter.toJson(writer, value.speakingUsage)
    writer.name("coinsWords")
    statValueAdapter.toJson(writer, value.coinsWords)
    writer.name("lessonShared")
    statValueAdapter.toJson(writer, value.lessonShared)
    writer.name("translationsShared")
    statValueAdapter.toJson(writer, value.translationsShared)
    writer.name("lessonPublished")
    statValueAdapter.toJson(writer, value.lessonPublished)
    writer.name("studyTime")
    statValueAdapter.toJson(writer, value.studyTime)
    writer.name("wpm")
    statValueAdapter.toJson(writer, value.wpm)
    writer.name("lessonTaken")
    statValueAdapter.toJson(writer, value.lessonTaken)
    writer.name("translationsCreated")
    statValueAdapter.toJson(writer, value.translationsCreated)
    writer.name("learnedWords")
    statValueAdapter.toJson(writer, value.learnedWords)
    writer.name("readingUsage")
    statValueAdapter.toJson(writer, value.readingUsage)
    writer.name("listening")
    statValueAdapter.toJson(writer, value.listening)
    writer.name("earnedCoins")
    statValueAdapter.toJson(writer, value.earnedCoins)
    writer.name("coinsRead")
    statValueAdapter.toJson(writer, value.coinsRead)
    writer.name("reviewUsage")
    statValueAdapter.toJson(writer, value.reviewUsage)
    writer.name("listeningUsage")
    statValueAdapter.toJson(writer, value.listeningUsage)
    writer.name("writing")
    statValueAdapter.toJson(writer, value.writing)
    writer.name("createdLingQs")
    statValueAdapter.toJson(writer, value.createdLingQs)
    writer.name("knownWords")
    statValueAdapter.toJson(writer, value.knownWords)
    writer.name("lessonImported")
    statValueAdapter.toJson(writer, value.lessonImported)
    writer.name("translationsUsed")
    statValueAdapter.toJson(writer, value.translationsUsed)
    writer.name("reading")
    statValueAdapter.toJson(writer, value.reading)
    writer.name("coinsListen")
    statValueAdapter.toJson(writer, value.coinsListen)
    writer.name("speaking")
    statValueAdapter.toJson(writer, value.speaking)
    writer.endObject()
  }

  /**
   * The label is exactly 35 characters: 21 for GeneratedJsonAdapter(, 13 for LanguageStats and 1
   * for the closing parenthesis, which matches the capacity passed to buildString.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LanguageStats").append(')') }
}
