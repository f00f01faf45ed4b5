/*
 * Converts LanguageProgressEntity to and from a JSON object with Moshi. fromJson walks the
 * object's names and matches each one against a fixed options table. It reads each value with one
 * of four shared sub-adapters, while a bit mask records which defaulted fields were seen. After
 * the object closes, the mask decides between the plain constructor and a reflected Kotlin
 * default-argument constructor that is looked up once and cached. toJson writes all 24 properties
 * back in table order, so default values are written out rather than omitted.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The sub-adapters are resolved from the given Moshi once, when the adapter is built, and are
 * reused by every read and write.
 */
class LanguageProgressEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LanguageProgressEntity>() {
    /**
     * Names are matched by position: selectName returns the index in this list. The when branches
     * in fromJson and the bit numbers in mask0 use the same indices, so reordering or inserting a
     * name here means renumbering both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "interval",
            "languageCode",
            "writtenWordsGoal",
            "speakingTimeGoal",
            "totalWordsKnown",
            "readWords",
            "totalCards",
            "activityIndex",
            "knownWordsGoal",
            "listeningTimeGoal",
            "speakingTime",
            "cardsCreatedGoal",
            "knownWords",
            "intervals",
            "cardsCreated",
            "readWordsGoal",
            "listeningTime",
            "cardsLearned",
            "writtenWords",
            "cardsLearnedGoal",
            "earnedCoins",
            "earnedCoinsGoal",
            "wpm",
            "studyTime"
        )

    /**
     * Shared by both string fields, interval and languageCode, even though it is created under the
     * name interval.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java, emptySet(),
            "interval"
        )

    /**
     * One primitive-int adapter serves all sixteen Int fields.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType, emptySet(),
            "writtenWordsGoal"
        )

    /**
     * Used for the five Double fields. readWords goes through it, while its counterpart
     * readWordsGoal is an Int and goes through intAdapter.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(
            Double::class.javaPrimitiveType, emptySet(),
            "speakingTimeGoal"
        )

    /**
     * Built from a parameterized List<String> type so the elements are read and written as
     * strings; only intervals uses it.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ), emptySet(), "intervals"
        )

    @Volatile
    private var constructorRef: Constructor<LanguageProgressEntity>? = null

    /**
     * Reads one JSON object into an entity. It fails if interval or languageCode is absent or if a
     * non-nullable field holds null, and it passes over names that are not in options.
     */
    override fun fromJson(reader: JsonReader): LanguageProgressEntity {
        // interval, languageCode and intervals start as null so that absence can be detected or
        // passed through. Every other local starts at its constructor default of zero. On the
        // default-constructor path, those placeholders are ignored for fields whose mask bit is
        // still set.
        var interval: String? = null
        var languageCode: String? = null
        var writtenWordsGoal: Int? = 0
        var speakingTimeGoal: Double? = 0.0
        var totalWordsKnown: Int? = 0
        var readWords: Double? = 0.0
        var totalCards: Int? = 0
        var activityIndex: Int? = 0
        var knownWordsGoal: Int? = 0
        var listeningTimeGoal: Double? = 0.0
        var speakingTime: Double? = 0.0
        var cardsCreatedGoal: Int? = 0
        var knownWords: Int? = 0
        var intervals: List<String>? = null
        var cardsCreated: Int? = 0
        var readWordsGoal: Int? = 0
        var listeningTime: Double? = 0.0
        var cardsLearned: Int? = 0
        var writtenWords: Int? = 0
        var cardsLearnedGoal: Int? = 0
        var earnedCoins: Int? = 0
        var earnedCoinsGoal: Int? = 0
        var wpm: Int? = 0
        var studyTime: Int? = 0
        // Each bit that stays set marks a defaulted constructor parameter that was absent in the JSON.
        var mask0 = -1

        // beginObject requires the next token to open an object; the loop then consumes name/value
        // pairs until hasNext reports the closing brace.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matching option, or -1 for an unknown name, which
            // it leaves unread.
            when (reader.selectName(options)) {
                // A JSON null that the adapter returns as null is rejected through
                // Util.unexpectedNull instead of being stored. A repeated name simply overwrites
                // the earlier value.
                0 -> interval = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "interval", "interval",
                        reader
                    )

                1 -> languageCode = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "languageCode", "languageCode",
                        reader
                    )

                2 -> {
                    writtenWordsGoal = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "writtenWordsGoal", "writtenWordsGoal",
                            reader
                        )
                    // Clearing bit 2 marks writtenWordsGoal as present. Each later branch clears
                    // the bit equal to its own option index; for example, studyTime at index 23
                    // clears 1 shl 23.
                    mask0 = mask0 and (1 shl 2).inv()
                }

                // Double fields follow the same pattern as Int ones: read, reject null, then clear
                // the bit for their index.
                3 -> {
                    speakingTimeGoal = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "speakingTimeGoal", "speakingTimeGoal",
                            reader
                        )
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    totalWordsKnown = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "totalWordsKnown", "totalWordsKnown",
                            reader
                        )
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    readWords = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "readWords",
                            "readWords", reader
                        )
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    totalCards = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "totalCards",
                            "totalCards", reader
                        )
                    mask0 = mask0 and (1 shl 6).inv()
                }

                7 -> {
                    activityIndex = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "activityIndex", "activityIndex",
                            reader
                        )
                    mask0 = mask0 and (1 shl 7).inv()
                }

                8 -> {
                    knownWordsGoal = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "knownWordsGoal", "knownWordsGoal",
                            reader
                        )
                    mask0 = mask0 and (1 shl 8).inv()
                }

                9 -> {
                    listeningTimeGoal = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "listeningTimeGoal", "listeningTimeGoal",
                            reader
                        )
                    mask0 = mask0 and (1 shl 9).inv()
                }

                10 -> {
                    speakingTime = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "speakingTime", "speakingTime",
                            reader
                        )
                    mask0 = mask0 and (1 shl 10).inv()
                }

                11 -> {
                    cardsCreatedGoal = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "cardsCreatedGoal", "cardsCreatedGoal",
                            reader
                        )
                    mask0 = mask0 and (1 shl 11).inv()
                }

                12 -> {
                    knownWords = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "knownWords", "knownWords",
                            reader
                        )
                    mask0 = mask0 and (1 shl 12).inv()
                }

                // intervals is nullable and has no default, so a JSON null is stored as is and no
                // mask bit is cleared. Bit 13 stays set, like the bits for interval and
                // languageCode.
                13 -> intervals = listOfStringAdapter.fromJson(reader)

                // cardsCreated at index 14 clears bit 14; the numbering skips 13 because intervals
                // has no bit to clear.
                14 -> {
                    cardsCreated = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "cardsCreated", "cardsCreated",
                            reader
                        )
                    mask0 = mask0 and (1 shl 14).inv()
                }

                15 -> {
                    readWordsGoal = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "readWordsGoal", "readWordsGoal",
                            reader
                        )
                    mask0 = mask0 and (1 shl 15).inv()
                }

                16 -> {
                    listeningTime = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "listeningTime", "listeningTime",
                            reader
                        )
                    mask0 = mask0 and (1 shl 16).inv()
                }

                17 -> {
                    cardsLearned = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "cardsLearned", "cardsLearned",
                            reader
                        )
                    mask0 = mask0 and (1 shl 17).inv()
                }

                18 -> {
                    writtenWords = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "writtenWords", "writtenWords",
                            reader
                        )
                    mask0 = mask0 and (1 shl 18).inv()
                }

                19 -> {
                    cardsLearnedGoal = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "cardsLearnedGoal", "cardsLearnedGoal",
                            reader
                        )
                    mask0 = mask0 and (1 shl 19).inv()
                }

                20 -> {
                    earnedCoins = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "earnedCoins", "earnedCoins", reader
                        )
                    mask0 = mask0 and (1 shl 20).inv()
                }

                21 -> {
                    earnedCoinsGoal = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "earnedCoinsGoal", "earnedCoinsGoal", reader
                        )
                    mask0 = mask0 and (1 shl 21).inv()
                }

                22 -> {
                    wpm = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "wpm", "wpm",
                            reader
                        )
                    mask0 = mask0 and (1 shl 22).inv()
                }

                23 -> {
                    studyTime = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "studyTime", "studyTime",
                            reader
                        )
                    mask0 = mask0 and (1 shl 23).inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the unmatched name, and skipValue then discards its whole
                    // value, nested objects or arrays included, so the loop can continue with the
                    // next pair.
                    reader.skipValue()
                }
            }
        }
        // The required-field checks only run after this, so a missing interval is reported once
        // the whole object has been consumed.
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be called directly.
        if (mask0 == 0xff002003.toInt()) {
            // 0xff002003 is the mask with only bits 0, 1 and 13 still set, which are the
            // parameters without defaults, plus the unused bits 24 to 31. That means every one of
            // the 21 defaulted fields was cleared. The as casts cannot fail, because those locals
            // start at zero and are only ever assigned non-null values. interval or languageCode
            // still throw missingProperty if they were absent.
            return LanguageProgressEntity(
                interval = interval
                    ?: throw Util.missingProperty("interval", "interval", reader),
                languageCode = languageCode
                    ?: throw Util.missingProperty("languageCode", "languageCode", reader),
                writtenWordsGoal = writtenWordsGoal as Int,
                speakingTimeGoal = speakingTimeGoal as Double,
                totalWordsKnown = totalWordsKnown as Int,
                readWords = readWords as Double,
                totalCards = totalCards as Int,
                activityIndex = activityIndex as Int,
                knownWordsGoal = knownWordsGoal as Int,
                listeningTimeGoal = listeningTimeGoal as Double,
                speakingTime = speakingTime as Double,
                cardsCreatedGoal = cardsCreatedGoal as Int,
                knownWords = knownWords as Int,
                intervals = intervals,
                cardsCreated = cardsCreated as Int,
                readWordsGoal = readWordsGoal as Int,
                listeningTime = listeningTime as Double,
                cardsLearned = cardsLearned as Int,
                writtenWords = writtenWords as Int,
                cardsLearnedGoal = cardsLearnedGoal as Int,
                earnedCoins = earnedCoins as Int,
                earnedCoinsGoal = earnedCoinsGoal as Int,
                wpm = wpm as Int,
                studyTime = studyTime as Int
            )
        } else {
            // Some defaults are needed: use the synthetic constructor that takes the mask.
            val localConstructor: Constructor<LanguageProgressEntity> =
                this.constructorRef ?: LanguageProgressEntity::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: if only wpm was absent, mask0 is 0xff402003 with bit 22 set, so the
            // synthetic constructor substitutes wpm's declared default of 0 and takes every other
            // argument as given. The trailing null fills the DefaultConstructorMarker slot. The
            // reflected lookup above must list the parameter types in exactly the constructor's
            // order, followed by the Int mask and the marker.
            return localConstructor.newInstance(
                interval
                    ?: throw Util.missingProperty("interval", "interval", reader),
                languageCode
                    ?: throw Util.missingProperty("languageCode", "languageCode", reader),
                writtenWordsGoal,
                speakingTimeGoal,
                totalWordsKnown,
                readWords,
                totalCards,
                activityIndex,
                knownWordsGoal,
                listeningTimeGoal,
                speakingTime,
                cardsCreatedGoal,
                knownWords,
                intervals,
                cardsCreated,
                readWordsGoal,
                listeningTime,
                cardsLearned,
                writtenWords,
                cardsLearnedGoal,
                earnedCoins,
                earnedCoinsGoal,
                wpm,
                studyTime,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, defaulted or not, under the names listed in options and in the same
     * order.
     */
    override fun toJson(
        writer: JsonWriter,
        value: LanguageProgressEntity?,
    ) {
        // Null is never written as JSON null by this adapter; it only accepts an entity, and null
        // handling is left to a nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each property is written as a name followed by its value, using the same sub-adapter
        // that fromJson uses for it.
        writer.beginObject()
        writer.name("interval")
        stringAdapter.toJson(writer, value.interval)
        writer.name("languageCode")
        stringAdapter.toJson(writer, value.languageCode)
        writer.name("writtenWordsGoal")
        intAdapter.toJson(writer, value.writtenWordsGoal)
        writer.name("speakingTimeGoal")
        doubleAdapter.toJson(writer, value.speakingTimeGoal)
        writer.name("totalWordsKnown")
        intAdapter.toJson(writer, value.totalWordsKnown)
        writer.name("readWords")
        doubleAdapter.toJson(writer, value.readWords)
        writer.name("totalCards")
        intAdapter.toJson(writer, value.totalCards)
        writer.name("activityIndex")
        intAdapter.toJson(writer, value.activityIndex)
        writer.name("knownWordsGoal")
        intAdapter.toJson(writer, value.knownWordsGoal)
        writer.name("listeningTimeGoal")
        doubleAdapter.toJson(writer, value.listeningTimeGoal)
        writer.name("speakingTime")
        doubleAdapter.toJson(writer, value.speakingTime)
        writer.name("cardsCreatedGoal")
        intAdapter.toJson(writer, value.cardsCreatedGoal)
        writer.name("knownWords")
        intAdapter.toJson(writer, value.knownWords)
        writer.name("intervals")
        // intervals is passed to the list adapter as it is, possibly null.
        listOfStringAdapter.toJson(writer, value.intervals)
        writer.name("cardsCreated")
        intAdapter.toJson(writer, value.cardsCreated)
        writer.name("readWordsGoal")
        intAdapter.toJson(writer, value.readWordsGoal)
        writer.name("listeningTime")
        doubleAdapter.toJson(writer, value.listeningTime)
        writer.name("cardsLearned")
        intAdapter.toJson(writer, value.cardsLearned)
        writer.name("writtenWords")
        intAdapter.toJson(writer, value.writtenWords)
        writer.name("cardsLearnedGoal")
        intAdapter.toJson(writer, value.cardsLearnedGoal)
        writer.name("earnedCoins")
        intAdapter.toJson(writer, value.earnedCoins)
        writer.name("earnedCoinsGoal")
        intAdapter.toJson(writer, value.earnedCoinsGoal)
        writer.name("wpm")
        intAdapter.toJson(writer, value.wpm)
        writer.name("studyTime")
        intAdapter.toJson(writer, value.studyTime)
        writer.endObject()
    }

    /**
     * A fixed label that identifies the adapter in debugging output; it carries no field data.
     */
    override fun toString(): String = "GeneratedJsonAdapter(LanguageProgressEntity)"
}
