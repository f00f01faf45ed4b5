/*
 * Reads and writes ParticipantStat as a JSON object through Moshi's streaming API. The constructor
 * builds a table of key names and four delegate adapters from the given Moshi instance. fromJson
 * walks the object's keys, matches each against the table by index, and sends its value to the
 * right delegate. toJson writes all 22 keys in a fixed order. The options list, the when branches
 * and the names written in toJson must each stay in step with the data class's properties.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The delegate adapters are resolved once, at construction, and reused for every read and write.
 */
class ParticipantStatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ParticipantStat>() {
    /**
     * selectName returns a key's position in this list, so index 0 is hitTarget and 21 is
     * cardsLearnedGoal; inserting a name shifts every later index used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hitTarget",
        "targets", "readProgressGoal", "readProgress", "knownWords", "knownWordsGoal",
        "wordsEarnedCoins", "wordsEarnedCoinsGoal", "readEarnedCoins",
        "readEarnedCoinsGoal", "listenEarnedCoins", "listenEarnedCoinsGoal", "earnedCoins",
        "earnedCoinsGoal", "readWords", "readWordsGoal", "cardsCreated",
        "cardsCreatedGoal", "listeningTime", "listeningTimeGoal", "cardsLearned", "cardsLearnedGoal")

    /**
     * The last argument only names the property in Moshi's error text if no adapter for Target can
     * be built.
     */
    private val hitTargetAdapter: JsonAdapter<Target?> = moshi.adapter(Target::class.java,
        emptySet(), "hitTarget")

    /**
     * Types.newParameterizedType keeps the element type Target visible at runtime despite erasure,
     * so Moshi's list adapter can decode each element with Target's adapter.
     */
    private val targetsAdapter: JsonAdapter<List<Target>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Target::class.java),
        emptySet(), "targets")

    /**
     * javaObjectType asks for boxed java.lang.Double rather than primitive double, so JSON null
     * can come back as null; this one adapter serves all four Double properties, and the
     * "readProgressGoal" label affects only error text.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "readProgressGoal")

    /**
     * Boxed Int adapter shared by all 16 Int properties; a fractional value such as 2.5 fails
     * instead of being truncated.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "knownWords")

    override fun fromJson(reader: JsonReader): ParticipantStat {
        // These locals start at the same defaults as the data class, so a missing key gives the
        // same result as leaving out the argument: JSON {} yields hitTarget = Target(), an empty
        // targets list and null for the other 20. A key that is present replaces its default with
        // whatever its delegate returns.
        var hitTarget: Target? = Target()
        var targets: List<Target>? = listOf()
        var readProgressGoal: Double? = null
        var readProgress: Double? = null
        var knownWords: Int? = null
        var knownWordsGoal: Int? = null
        var wordsEarnedCoins: Int? = null
        var wordsEarnedCoinsGoal: Int? = null
        var readEarnedCoins: Int? = null
        var readEarnedCoinsGoal: Int? = null
        var listenEarnedCoins: Int? = null
        var listenEarnedCoinsGoal: Int? = null
        var earnedCoins: Int? = null
        var earnedCoinsGoal: Int? = null
        var readWords: Int? = null
        var readWordsGoal: Int? = null
        var cardsCreated: Int? = null
        var cardsCreatedGoal: Int? = null
        var listeningTime: Double? = null
        var listeningTimeGoal: Double? = null
        var cardsLearned: Int? = null
        var cardsLearnedGoal: Int? = null

        // The next token must open an object or the reader throws; everything up to the endObject
        // call is consumed inside the loop.
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"knownWords":5,"extra":1}, "knownWords" matches index 4 and sets 5, while
            // "extra" yields -1 and is skipped.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // A name that is not matched is left unconsumed by selectName, so both
                    // skipName and skipValue are needed to drop the pair and keep the reader in
                    // step.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key is not rejected; each branch just reassigns, so the last
                // occurrence wins.
                0 -> hitTarget = this.hitTargetAdapter.fromJson(reader)

                1 -> targets = this.targetsAdapter.fromJson(reader)

                2 -> readProgressGoal = this.nullableDoubleAdapter.fromJson(reader)

                3 -> readProgress = this.nullableDoubleAdapter.fromJson(reader)

                4 -> knownWords = this.nullableIntAdapter.fromJson(reader)

                5 -> knownWordsGoal = this.nullableIntAdapter.fromJson(reader)

                6 -> wordsEarnedCoins = this.nullableIntAdapter.fromJson(reader)

                7 -> wordsEarnedCoinsGoal = this.nullableIntAdapter.fromJson(reader)

                8 -> readEarnedCoins = this.nullableIntAdapter.fromJson(reader)

                9 -> readEarnedCoinsGoal = this.nullableIntAdapter.fromJson(reader)

                10 -> listenEarnedCoins = this.nullableIntAdapter.fromJson(reader)

                11 -> listenEarnedCoinsGoal = this.nullableIntAdapter.fromJson(reader)

                12 -> earnedCoins = this.nullableIntAdapter.fromJson(reader)

                13 -> earnedCoinsGoal = this.nullableIntAdapter.fromJson(reader)

                14 -> readWords = this.nullableIntAdapter.fromJson(reader)

                15 -> readWordsGoal = this.nullableIntAdapter.fromJson(reader)

                16 -> cardsCreated = this.nullableIntAdapter.fromJson(reader)

                17 -> cardsCreatedGoal = this.nullableIntAdapter.fromJson(reader)

                18 -> listeningTime = this.nullableDoubleAdapter.fromJson(reader)

                19 -> listeningTimeGoal = this.nullableDoubleAdapter.fromJson(reader)

                20 -> cardsLearned = this.nullableIntAdapter.fromJson(reader)

                21 -> cardsLearnedGoal = this.nullableIntAdapter.fromJson(reader)
            }
        }
        // Closes the object, so the reader ends just after it for whatever reads next.
        reader.endObject()

        // Every argument is passed explicitly, so the locals, not the constructor defaults, decide
        // each value.
        return ParticipantStat(
            hitTarget = hitTarget,
            targets = targets,
            readProgressGoal = readProgressGoal,
            readProgress = readProgress,
            knownWords = knownWords,
            knownWordsGoal = knownWordsGoal,
            wordsEarnedCoins = wordsEarnedCoins,
            wordsEarnedCoinsGoal = wordsEarnedCoinsGoal,
            readEarnedCoins = readEarnedCoins,
            readEarnedCoinsGoal = readEarnedCoinsGoal,
            listenEarnedCoins = listenEarnedCoins,
            listenEarnedCoinsGoal = listenEarnedCoinsGoal,
            earnedCoins = earnedCoins,
            earnedCoinsGoal = earnedCoinsGoal,
            readWords = readWords,
            readWordsGoal = readWordsGoal,
            cardsCreated = cardsCreated,
            cardsCreatedGoal = cardsCreatedGoal,
            listeningTime = listeningTime,
            listeningTimeGoal = listeningTimeGoal,
            cardsLearned = cardsLearned,
            cardsLearnedGoal = cardsLearnedGoal
        )
    }

    /**
     * Each key's name is written before its value; for a null value, the writer's serializeNulls
     * setting decides whether the pair appears.
     */
    override fun toJson(writer: JsonWriter, value: ParticipantStat?) {
        // A null object is rejected before anything is written, so the writer is left untouched.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys come out in declaration order, matching the options list, though fromJson accepts
        // any order.
        writer.beginObject()
        writer.name("hitTarget")
        this.hitTargetAdapter.toJson(writer, value.hitTarget)
        writer.name("targets")
        this.targetsAdapter.toJson(writer, value.targets)
        writer.name("readProgressGoal")
        this.nullableDoubleAdapter.toJson(writer, value.readProgressGoal)
        writer.name("readProgress")
        this.nullableDoubleAdapter.toJson(writer, value.readProgress)
        writer.name("knownWords")
        this.nullableIntAdapter.toJson(writer, value.knownWords)
        writer.name("knownWordsGoal")
        this.nullableIntAdapter.toJson(writer, value.knownWordsGoal)
        writer.name("wordsEarnedCoins")
        this.nullableIntAdapter.toJson(writer, value.wordsEarnedCoins)
        writer.name("wordsEarnedCoinsGoal")
        this.nullableIntAdapter.toJson(writer, value.wordsEarnedCoinsGoal)
        writer.name("readEarnedCoins")
        this.nullableIntAdapter.toJson(writer, value.readEarnedCoins)
        writer.name("readEarnedCoinsGoal")
        this.nullableIntAdapter.toJson(writer, value.readEarnedCoinsGoal)
        writer.name("listenEarnedCoins")
        this.nullableIntAdapter.toJson(writer, value.listenEarnedCoins)
        writer.name("listenEarnedCoinsGoal")
        this.nullableIntAdapter.toJson(writer, value.listenEarnedCoinsGoal)
        writer.name("earnedCoins")
        this.nullableIntAdapter.toJson(writer, value.earnedCoins)
        writer.name("earnedCoinsGoal")
        this.nullableIntAdapter.toJson(writer, value.earnedCoinsGoal)
        writer.name("readWords")
        this.nullableIntAdapter.toJson(writer, value.readWords)
        writer.name("readWordsGoal")
        this.nullableIntAdapter.toJson(writer, value.readWordsGoal)
        writer.name("cardsCreated")
        this.nullableIntAdapter.toJson(writer, value.cardsCreated)
        writer.name("cardsCreatedGoal")
        this.nullableIntAdapter.toJson(writer, value.cardsCreatedGoal)
        writer.name("listeningTime")
        this.nullableDoubleAdapter.toJson(writer, value.listeningTime)
        writer.name("listeningTimeGoal")
        this.nullableDoubleAdapter.toJson(writer, value.listeningTimeGoal)
        writer.name("cardsLearned")
        this.nullableIntAdapter.toJson(writer, value.cardsLearned)
        writer.name("cardsLearnedGoal")
        this.nullableIntAdapter.toJson(writer, value.cardsLearnedGoal)
        writer.endObject()
    }

    /**
     * Gives a readable label when the adapter is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ParticipantStat)"
}
