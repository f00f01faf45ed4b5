/*
 * Converts LanguageStatsEntity to and from a flat JSON object with 28 names: the three identifying
 * strings, then the 25 stat objects. fromJson walks the object once and stores each recognized
 * value in a nullable local. It builds the entity only after the closing brace, so names may
 * arrive in any order. toJson writes every property in the same order as the options table. Both
 * directions share the options table and two delegate adapters, which are fetched from the Moshi
 * instance once, when this adapter is constructed.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.language.LanguageStatValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LanguageStatsEntityJsonAdapter(moshi: Moshi): JsonAdapter<LanguageStatsEntity>() {
    /**
     * Positions in this list are the indices that selectName returns and that the when branches in
     * fromJson match, from 0 for languageAndPeriod to 27 for speaking. Inserting or reordering a
     * name without renumbering every branch would send values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "languageAndPeriod",
        "language",
        "period",
        "lessonCompleted",
        "speakingUsage",
        "coinsWords",
        "lessonShared",
        "translationsShared",
        "lessonPublished",
        "studyTime",
        "wpm",
        "lessonTaken",
        "translationsCreated",
        "learnedWords",
        "readingUsage",
        "listening",
        "earnedCoins",
        "coinsRead",
        "reviewUsage",
        "listeningUsage",
        "writing",
        "createdLingQs",
        "knownWords",
        "lessonImported",
        "translationsUsed",
        "reading",
        "coinsListen",
        "speaking"
    )

    /**
     * One adapter serves all three string properties, and the field name passed in is only the
     * first of them. Its nullable type lets fromJson test each result with an elvis and report a
     * JSON null itself.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "languageAndPeriod")

    /**
     * This adapter is shared by all 25 stat properties in both directions, so every one of them is
     * encoded the same way.
     */
    private val statValueAdapter: JsonAdapter<LanguageStatValue?> =
        moshi.adapter(LanguageStatValue::class.java, kotlin.collections.emptySet(), "lessonCompleted")

    /**
     * Reads one JSON object and never returns null, because any absent or null property ends in an
     * exception instead. Unknown names are ignored, and if a known name appears twice, the later
     * value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): LanguageStatsEntity? {
        // A null local means the name has not been seen yet. A JSON null is rejected as soon as it
        // is read, so after the loop a null can only mean the name was absent.
        var languageAndPeriod: String? = null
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

        // beginObject fails if the next token is not the start of an object, so a top-level array
        // or string is rejected before any property is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matching index from options, or -1 for a name outside the
            // table. For the entry "wpm": {...} it returns 10, and branch 10 decodes the nested
            // object with statValueAdapter.
            when (reader.selectName(options)) {
                // A null from the delegate means the JSON held an explicit null.
                // Util.unexpectedNull builds an exception naming the property and the reader's
                // path, and it is thrown at once rather than left for the missing-property check.
                0 -> languageAndPeriod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageAndPeriod", "languageAndPeriod", reader)
                1 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader)
                2 -> period = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("period", "period", reader)
                3 -> lessonCompleted = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonCompleted", "lessonCompleted", reader)
                4 -> speakingUsage = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speakingUsage", "speakingUsage", reader)
                5 -> coinsWords = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coinsWords", "coinsWords", reader)
                6 -> lessonShared = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonShared", "lessonShared", reader)
                7 -> translationsShared = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translationsShared", "translationsShared", reader)
                8 -> lessonPublished = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonPublished", "lessonPublished", reader)
                9 -> studyTime = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studyTime", "studyTime", reader)
                10 -> wpm = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wpm", "wpm", reader)
                11 -> lessonTaken = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonTaken", "lessonTaken", reader)
                12 -> translationsCreated = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translationsCreated", "translationsCreated", reader)
                13 -> learnedWords = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("learnedWords", "learnedWords", reader)
                14 -> readingUsage = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readingUsage", "readingUsage", reader)
                15 -> listening = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listening", "listening", reader)
                16 -> earnedCoins = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("earnedCoins", "earnedCoins", reader)
                17 -> coinsRead = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coinsRead", "coinsRead", reader)
                18 -> reviewUsage = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reviewUsage", "reviewUsage", reader)
                19 -> listeningUsage = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listeningUsage", "listeningUsage", reader)
                20 -> writing = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("writing", "writing", reader)
                21 -> createdLingQs = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdLingQs", "createdLingQs", reader)
                22 -> knownWords = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("knownWords", "knownWords", reader)
                23 -> lessonImported = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonImported", "lessonImported", reader)
                24 -> translationsUsed = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translationsUsed", "translationsUsed", reader)
                25 -> reading = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reading", "reading", reader)
                26 -> coinsListen = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coinsListen", "coinsListen", reader)
                27 -> speaking = statValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speaking", "speaking", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName consumes no name when it returns -1, so both skipName and
                    // skipValue are needed. skipValue drops the whole value, nested object or
                    // array included, and leaves the reader at the next name or at the closing
                    // brace.
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace and is reached only after hasNext reports no more names
        // in this object.
        reader.endObject()
        // Kotlin evaluates these named arguments in the order written, so when several properties
        // are absent, the exception names the first one in this list. For input {"language":"en"},
        // the check for languageAndPeriod runs first and throws before language or any stat is
        // looked at.
        return LanguageStatsEntity(
            languageAndPeriod = languageAndPeriod ?: throw Util.missingProperty("languageAndPeriod", "languageAndPeriod", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader),
            period = period ?: throw Util.missingProperty("period", "period", reader),
            lessonCompleted = lessonCompleted ?: throw Util.missingProperty("lessonCompleted", "lessonCompleted", reader),
            speakingUsage = speakingUsage ?: throw Util.missingProperty("speakingUsage", "speakingUsage", reader),
            coinsWords = coinsWords ?: throw Util.missingProperty("coinsWords", "coinsWords", reader),
            lessonShared = lessonShared ?: throw Util.missingProperty("lessonShared", "lessonShared", reader),
            translationsShared = translationsShared ?: throw Util.missingProperty("translationsShared", "translationsShared", reader),
            lessonPublished = lessonPublished ?: throw Util.missingProperty("lessonPublished", "lessonPublished", reader),
            studyTime = studyTime ?: throw Util.missingProperty("studyTime", "studyTime", reader),
            wpm = wpm ?: throw Util.missingProperty("wpm", "wpm", reader),
            lessonTaken = lessonTaken ?: throw Util.missingProperty("lessonTaken", "lessonTaken", reader),
            translationsCreated = translationsCreated ?: throw Util.missingProperty("translationsCreated", "translationsCreated", reader),
            learnedWords = learnedWords ?: throw Util.missingProperty("learnedWords", "learnedWords", reader),
            readingUsage = readingUsage ?: throw Util.missingProperty("readingUsage", "readingUsage", reader),
            listening = listening ?: throw Util.missingProperty("listening", "listening", reader),
            earnedCoins = earnedCoins ?: throw Util.missingProperty("earnedCoins", "earnedCoins", reader),
            coinsRead = coinsRead ?: throw Util.missingProperty("coinsRead", "coinsRead", reader),
            reviewUsage = reviewUsage ?: throw Util.missingProperty("reviewUsage", "reviewUsage", reader),
            listeningUsage = listeningUsage ?: throw Util.missingProperty("listeningUsage", "listeningUsage", reader),
            writing = writing ?: throw Util.missingProperty("writing", "writing", reader),
            createdLingQs = createdLingQs ?: throw Util.missingProperty("createdLingQs", "createdLingQs", reader),
            knownWords = knownWords ?: throw Util.missingProperty("knownWords", "knownWords", reader),
            lessonImported = lessonImported ?: throw Util.missingProperty("lessonImported", "lessonImported", reader),
            translationsUsed = translationsUsed ?: throw Util.missingProperty("translationsUsed", "translationsUsed", reader),
            reading = reading ?: throw Util.missingProperty("reading", "reading", reader),
            coinsListen = coinsListen ?: throw Util.missingProperty("coinsListen", "coinsListen", reader),
            speaking = speaking ?: throw Util.missingProperty("speaking", "speaking", reader)
        )
    }

    /**
     * Writes the entity as one object whose names follow the options order, so fromJson can read a
     * written object back with every property present. A null value is refused with an exception;
     * callers that need to write null must use the nullSafe wrapper the message mentions.
     */
    override fun toJson(writer: JsonWriter, value: LanguageStatsEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every writer.name call must fall between this beginObject and the endObject below, and
        // each name is followed at once by the delegate writing its value.
        writer.beginObject()
        writer.name("languageAndPeriod")
        stringAdapter.toJson(writer, value.languageAndPeriod)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("period")
        stringAdapter.toJson(writer, value.period)
        writer.name("lessonCompleted")
        // Each stat value goes through the same statValueAdapter, so every nested object takes
        // whatever shape that adapter gives LanguageStatValue.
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
     * Gives a readable name for this adapter. The capacity 41 is the exact length of the result:
     * 21 characters for GeneratedJsonAdapter(, 19 for LanguageStatsEntity and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("LanguageStatsEntity")
        append(')')
    }
}
