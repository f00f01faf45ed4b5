/*
 * Converts between JSON objects and ChallengeRankingEntity values in both directions, reading the
 * ten known keys in any order and writing them back in a fixed order. fromJson fills one local per
 * key, tracks which of the five fields after profile were present in a bit mask, and afterwards
 * checks that the four leading required values were seen. When all five of those fields were
 * present it calls the normal constructor; otherwise it calls the synthetic defaults constructor
 * through reflection, looked up once and then cached in constructorRef. Nested values go through
 * the String, Int, Boolean and ChallengeProfile adapters obtained from the Moshi instance.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.challenge.ChallengeProfile
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class ChallengeRankingEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChallengeRankingEntity>() {
    /**
     * selectName returns the position of a key in this list, so the when branches 0 to 9 in
     * fromJson depend on this exact order, and reordering or inserting names would send values to
     * the wrong fields.
     */
    public val options: JsonReader.Options =
        JsonReader.Options.of(
            "challengeCode",
            "metric",
            "rank",
            "language",
            "profile",
            "score",
            "scoreBehindLeader",
            "isCompleted",
            "bookTitle",
            "bookLanguage",
        )

    /**
     * One String adapter serves all five string fields, and intAdapter below serves rank, score
     * and scoreBehindLeader alike.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "challengeCode")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "rank")
    /**
     * Only this adapter is typed nullable, so profile is the one field where a JSON null is
     * accepted rather than rejected.
     */
    private val profileAdapter: JsonAdapter<ChallengeProfile?> =
        moshi.adapter(ChallengeProfile::class.java, emptySet(), "profile")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isCompleted")

    /**
     * Holds the reflectively found defaults constructor after the first call that needs it, so the
     * lookup is not repeated; until then it is null.
     */
    @Volatile
    private var constructorRef: Constructor<ChallengeRankingEntity>? = null

    override fun fromJson(reader: JsonReader): ChallengeRankingEntity {
        reader.beginObject()
        var challengeCode: String? = null
        var metric: String? = null
        var rank: Int? = null
        var language: String? = null
        var profile: ChallengeProfile? = null
        var score: Int = 0
        var scoreBehindLeader: Int = 0
        var isCompleted: Boolean = false
        var bookTitle: String? = null
        var bookLanguage: String? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        // Keys are handled as they arrive, so the JSON may list them in any order, and a repeated
        // key simply overwrites the earlier value.
        while (reader.hasNext()) {
            // An unknown key yields -1, and both its name and its value are skipped, so extra keys
            // in the input are ignored rather than rejected.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A required key whose value is JSON null fails here at once, while a required key
                // that never appears is only caught after the loop by missingProperty.
                0 -> challengeCode =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("challengeCode", "challengeCode", reader)

                1 ->
                    metric =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("metric", "metric", reader)

                2 ->
                    rank =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rank", "rank", reader)

                3 ->
                    language =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("language", "language", reader)

                // profile sets no mask bit and has no null check, so an absent key and an explicit
                // null both leave it null.
                4 -> profile = profileAdapter.fromJson(reader)
                5 -> {
                    score =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("score", "score", reader)
                    // Each bit matches a constructor parameter position: 0x20 is bit 5 for score,
                    // and 0x40, 0x80, 0x100 and 0x200 cover positions 6 to 9 for the following
                    // fields.
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    scoreBehindLeader =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("scoreBehindLeader", "scoreBehindLeader", reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    isCompleted =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isCompleted", "isCompleted", reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    bookTitle =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bookTitle", "bookTitle", reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    bookLanguage =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bookLanguage", "bookLanguage", reader)
                    mask0 = mask0 and 0x200.inv()
                }

                else -> {}
            }
        }
        // The closing brace is consumed before any required-field check, so a missing-property
        // error is raised only after the whole object has been read.
        reader.endObject()
        // Clearing bits 0x20 through 0x200 (together 992) from -1 gives -993, so this value means
        // all five defaulted fields were read; with only score present the mask is -33 and the
        // else branch runs.
        if (mask0 == -993) {
            // The casts of bookTitle and bookLanguage cannot fail here, because reaching this
            // branch means both keys were read and both passed the non-null check.
            return ChallengeRankingEntity(
                challengeCode =
                    challengeCode ?: throw Util.missingProperty(
                        "challengeCode",
                        "challengeCode",
                        reader
                    ),
                metric = metric ?: throw Util.missingProperty("metric", "metric", reader),
                rank = rank ?: throw Util.missingProperty("rank", "rank", reader),
                language = language ?: throw Util.missingProperty("language", "language", reader),
                profile = profile,
                score = score,
                scoreBehindLeader = scoreBehindLeader,
                isCompleted = isCompleted,
                bookTitle = bookTitle as String,
                bookLanguage = bookLanguage as String,
            )
        } else {
            // Some defaulted parameters are missing, so the synthetic defaults constructor is used
            val localConstructor: Constructor<ChallengeRankingEntity> =
                this.constructorRef ?: ChallengeRankingEntity::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    ChallengeProfile::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Bits still set in mask0 make the Kotlin synthetic constructor ignore the passed
            // placeholder and use the declared default for that parameter; the trailing null fills
            // the marker parameter.
            return localConstructor.newInstance(
                challengeCode ?: throw Util.missingProperty(
                    "challengeCode",
                    "challengeCode",
                    reader
                ),
                metric ?: throw Util.missingProperty("metric", "metric", reader),
                rank ?: throw Util.missingProperty("rank", "rank", reader),
                language ?: throw Util.missingProperty("language", "language", reader),
                profile,
                score,
                scoreBehindLeader,
                isCompleted,
                bookTitle,
                bookLanguage,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null, so nullable output requires wrapping this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, `value`: ChallengeRankingEntity?) {
        if (`value` == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() " +
                        "to write nullable values.",
            )
        }
        // Every field is written, defaulted ones included, so JSON produced here contains all ten
        // keys and reading it back takes the direct constructor path.
        writer.beginObject()
        writer.name("challengeCode")
        stringAdapter.toJson(writer, `value`.challengeCode)
        writer.name("metric")
        stringAdapter.toJson(writer, `value`.metric)
        writer.name("rank")
        intAdapter.toJson(writer, `value`.rank)
        writer.name("language")
        stringAdapter.toJson(writer, `value`.language)
        writer.name("profile")
        profileAdapter.toJson(writer, `value`.profile)
        writer.name("score")
        intAdapter.toJson(writer, `value`.score)
        writer.name("scoreBehindLeader")
        intAdapter.toJson(writer, `value`.scoreBehindLeader)
        writer.name("isCompleted")
        booleanAdapter.toJson(writer, `value`.isCompleted)
        writer.name("bookTitle")
        stringAdapter.toJson(writer, `value`.bookTitle)
        writer.name("bookLanguage")
        stringAdapter.toJson(writer, `value`.bookLanguage)
        writer.endObject()
    }

    public override fun toString(): String =
        "GeneratedJsonAdapter(ChallengeRankingEntity)"
}
