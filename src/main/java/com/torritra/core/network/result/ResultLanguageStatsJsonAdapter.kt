/*
 * Converts between a JSON object and ResultLanguageStats, which holds 25 fields that all share the
 * type ResultLanguageStatValue. Reading matches each key against a fixed name table, decodes its
 * value with one shared adapter and keeps it in a local slot. The object is built only after the
 * closing brace, so every slot must be filled by then. Writing walks the same 25 names in table
 * order and emits every one. Nullness is strict both ways: a null field value or a missing key
 * fails the read, and a null root fails the write.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

/**
 * Holds no per-call state, so one instance can serve many reads and writes; each fromJson call
 * keeps its partial results in local variables only.
 */
class ResultLanguageStatsJsonAdapter(moshi: Moshi) : JsonAdapter<ResultLanguageStats>() {
    /**
     * The position of each name in this table is the number that selectName returns, and the
     * branches in fromJson depend on it: "lessonCompleted" gives 0, "wpm" gives 7 and "speaking"
     * gives 24. Adding, removing or reordering a name without changing the matching branch would
     * store values in the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "lessonCompleted", "speakingUsage", "coinsWords", "lessonShared",
        "translationsShared", "lessonPublished", "studyTime", "wpm", "lessonTaken",
        "translationsCreated", "learnedWords", "readingUsage", "listening", "earnedCoins",
        "coinsRead", "reviewUsage", "listeningUsage", "writing", "createdLingQs", "knownWords",
        "lessonImported", "translationsUsed", "reading", "coinsListen", "speaking",
    )

    /**
     * A single adapter decodes and encodes all 25 values because they share one type; the empty
     * set means no qualifier annotation is used when it is looked up. The trailing name is only
     * the first field's, although the adapter serves every field.
     */
    private val valueAdapter: JsonAdapter<ResultLanguageStatValue> =
        moshi.adapter(ResultLanguageStatValue::class.java, emptySet(), "lessonCompleted")

    /**
     * Reads one JSON object and fills 25 nullable slots, where null means the key has not been
     * seen yet. If a key appears twice, the later value overwrites the earlier one. Keys not in
     * the table are skipped, so extra server fields do not fail the read. The constructor call at
     * the end turns any slot still empty into an error.
     */
    override fun fromJson(reader: JsonReader): ResultLanguageStats {
        reader.beginObject()
        var lessonCompleted: ResultLanguageStatValue? = null
        var speakingUsage: ResultLanguageStatValue? = null
        var coinsWords: ResultLanguageStatValue? = null
        var lessonShared: ResultLanguageStatValue? = null
        var translationsShared: ResultLanguageStatValue? = null
        var lessonPublished: ResultLanguageStatValue? = null
        var studyTime: ResultLanguageStatValue? = null
        var wpm: ResultLanguageStatValue? = null
        var lessonTaken: ResultLanguageStatValue? = null
        var translationsCreated: ResultLanguageStatValue? = null
        var learnedWords: ResultLanguageStatValue? = null
        var readingUsage: ResultLanguageStatValue? = null
        var listening: ResultLanguageStatValue? = null
        var earnedCoins: ResultLanguageStatValue? = null
        var coinsRead: ResultLanguageStatValue? = null
        var reviewUsage: ResultLanguageStatValue? = null
        var listeningUsage: ResultLanguageStatValue? = null
        var writing: ResultLanguageStatValue? = null
        var createdLingQs: ResultLanguageStatValue? = null
        var knownWords: ResultLanguageStatValue? = null
        var lessonImported: ResultLanguageStatValue? = null
        var translationsUsed: ResultLanguageStatValue? = null
        var reading: ResultLanguageStatValue? = null
        var coinsListen: ResultLanguageStatValue? = null
        var speaking: ResultLanguageStatValue? = null

        // Consumes one name and its value on each pass and stops at the object's closing brace.
        // Keys can come in any order because each value goes to its own slot.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown name: skip it together with its value.
                -1 -> {
                    // The unmatched name must be consumed before skipValue, or skipValue would
                    // skip the name rather than its value; a nested object or array under an
                    // unknown key is skipped whole.
                    reader.skipName()
                    reader.skipValue()
                }

                // A key present with an explicit null value fails here, at once, through
                // unexpectedNull. This is a different error from a key that never appears, which
                // only surfaces after the loop through missingProperty.
                0 -> lessonCompleted = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lessonCompleted", "lessonCompleted", reader)

                1 -> speakingUsage = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("speakingUsage", "speakingUsage", reader)

                2 -> coinsWords = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coinsWords", "coinsWords", reader)

                3 -> lessonShared = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lessonShared", "lessonShared", reader)

                4 -> translationsShared = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("translationsShared", "translationsShared", reader)

                5 -> lessonPublished = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lessonPublished", "lessonPublished", reader)

                6 -> studyTime = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("studyTime", "studyTime", reader)

                7 -> wpm = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("wpm", "wpm", reader)

                8 -> lessonTaken = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lessonTaken", "lessonTaken", reader)

                9 -> translationsCreated = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("translationsCreated", "translationsCreated", reader)

                10 -> learnedWords = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("learnedWords", "learnedWords", reader)

                11 -> readingUsage = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("readingUsage", "readingUsage", reader)

                12 -> listening = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("listening", "listening", reader)

                13 -> earnedCoins = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("earnedCoins", "earnedCoins", reader)

                14 -> coinsRead = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coinsRead", "coinsRead", reader)

                15 -> reviewUsage = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("reviewUsage", "reviewUsage", reader)

                16 -> listeningUsage = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("listeningUsage", "listeningUsage", reader)

                17 -> writing = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("writing", "writing", reader)

                18 -> createdLingQs = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("createdLingQs", "createdLingQs", reader)

                19 -> knownWords = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("knownWords", "knownWords", reader)

                20 -> lessonImported = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lessonImported", "lessonImported", reader)

                21 -> translationsUsed = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("translationsUsed", "translationsUsed", reader)

                22 -> reading = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("reading", "reading", reader)

                23 -> coinsListen = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coinsListen", "coinsListen", reader)

                24 -> speaking = valueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("speaking", "speaking", reader)
            }
        }
        // Consumes the closing brace so the reader is left after this object, ready for a caller
        // that continues reading a surrounding array or object.
        reader.endObject()
        // Each argument checks its slot, and Kotlin evaluates the arguments in order, so the first
        // empty slot in this order is the one reported. For example, an object that carries every
        // key except "wpm" and "speaking" fails with missingProperty for "wpm". An empty object {}
        // fails with "lessonCompleted".
        return ResultLanguageStats(
            lessonCompleted = lessonCompleted
                ?: throw Util.missingProperty("lessonCompleted", "lessonCompleted", reader),
            speakingUsage = speakingUsage
                ?: throw Util.missingProperty("speakingUsage", "speakingUsage", reader),
            coinsWords = coinsWords
                ?: throw Util.missingProperty("coinsWords", "coinsWords", reader),
            lessonShared = lessonShared
                ?: throw Util.missingProperty("lessonShared", "lessonShared", reader),
            translationsShared = translationsShared
                ?: throw Util.missingProperty("translationsShared", "translationsShared", reader),
            lessonPublished = lessonPublished
                ?: throw Util.missingProperty("lessonPublished", "lessonPublished", reader),
            studyTime = studyTime
                ?: throw Util.missingProperty("studyTime", "studyTime", reader),
            wpm = wpm
                ?: throw Util.missingProperty("wpm", "wpm", reader),
            lessonTaken = lessonTaken
                ?: throw Util.missingProperty("lessonTaken", "lessonTaken", reader),
            translationsCreated = translationsCreated
                ?: throw Util.missingProperty("translationsCreated", "translationsCreated", reader),
            learnedWords = learnedWords
                ?: throw Util.missingProperty("learnedWords", "learnedWords", reader),
            readingUsage = readingUsage
                ?: throw Util.missingProperty("readingUsage", "readingUsage", reader),
            listening = listening
                ?: throw Util.missingProperty("listening", "listening", reader),
            earnedCoins = earnedCoins
                ?: throw Util.missingProperty("earnedCoins", "earnedCoins", reader),
            coinsRead = coinsRead
                ?: throw Util.missingProperty("coinsRead", "coinsRead", reader),
            reviewUsage = reviewUsage
                ?: throw Util.missingProperty("reviewUsage", "reviewUsage", reader),
            listeningUsage = listeningUsage
                ?: throw Util.missingProperty("listeningUsage", "listeningUsage", reader),
            writing = writing
                ?: throw Util.missingProperty("writing", "writing", reader),
            createdLingQs = createdLingQs
                ?: throw Util.missingProperty("createdLingQs", "createdLingQs", reader),
            knownWords = knownWords
                ?: throw Util.missingProperty("knownWords", "knownWords", reader),
            lessonImported = lessonImported
                ?: throw Util.missingProperty("lessonImported", "lessonImported", reader),
            translationsUsed = translationsUsed
                ?: throw Util.missingProperty("translationsUsed", "translationsUsed", reader),
            reading = reading
                ?: throw Util.missingProperty("reading", "reading", reader),
            coinsListen = coinsListen
                ?: throw Util.missingProperty("coinsListen", "coinsListen", reader),
            speaking = speaking
                ?: throw Util.missingProperty("speaking", "speaking", reader),
        )
    }

    /**
     * A null root is rejected with a NullPointerException instead of writing JSON null; the
     * message tells callers to wrap the adapter with nullSafe() if they need to write null. For a
     * non-null value, all 25 names are always written, because every field is required on the read
     * side too.
     */
    override fun toJson(writer: JsonWriter, value_: ResultLanguageStats?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as the options table, so output from this method
        // read back through fromJson fills every slot. A name added here without a matching entry
        // in options would be skipped on reading and later reported missing.
        writer.beginObject()
        writer.name("lessonCompleted")
        valueAdapter.toJson(writer, value_.lessonCompleted)
        writer.name("speakingUsage")
        valueAdapter.toJson(writer, value_.speakingUsage)
        writer.name("coinsWords")
        valueAdapter.toJson(writer, value_.coinsWords)
        writer.name("lessonShared")
        valueAdapter.toJson(writer, value_.lessonShared)
        writer.name("translationsShared")
        valueAdapter.toJson(writer, value_.translationsShared)
        writer.name("lessonPublished")
        valueAdapter.toJson(writer, value_.lessonPublished)
        writer.name("studyTime")
        valueAdapter.toJson(writer, value_.studyTime)
        writer.name("wpm")
        valueAdapter.toJson(writer, value_.wpm)
        writer.name("lessonTaken")
        valueAdapter.toJson(writer, value_.lessonTaken)
        writer.name("translationsCreated")
        valueAdapter.toJson(writer, value_.translationsCreated)
        writer.name("learnedWords")
        valueAdapter.toJson(writer, value_.learnedWords)
        writer.name("readingUsage")
        valueAdapter.toJson(writer, value_.readingUsage)
        writer.name("listening")
        valueAdapter.toJson(writer, value_.listening)
        writer.name("earnedCoins")
        valueAdapter.toJson(writer, value_.earnedCoins)
        writer.name("coinsRead")
        valueAdapter.toJson(writer, value_.coinsRead)
        writer.name("reviewUsage")
        valueAdapter.toJson(writer, value_.reviewUsage)
        writer.name("listeningUsage")
        valueAdapter.toJson(writer, value_.listeningUsage)
        writer.name("writing")
        valueAdapter.toJson(writer, value_.writing)
        writer.name("createdLingQs")
        valueAdapter.toJson(writer, value_.createdLingQs)
        writer.name("knownWords")
        valueAdapter.toJson(writer, value_.knownWords)
        writer.name("lessonImported")
        valueAdapter.toJson(writer, value_.lessonImported)
        writer.name("translationsUsed")
        valueAdapter.toJson(writer, value_.translationsUsed)
        writer.name("reading")
        valueAdapter.toJson(writer, value_.reading)
        writer.name("coinsListen")
        valueAdapter.toJson(writer, value_.coinsListen)
        writer.name("speaking")
        valueAdapter.toJson(writer, value_.speaking)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, which identifies this adapter when it appears
     * in logs or in error text.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultLanguageStats)"
    }
}
