/*
 * Converts ChallengeRanking to and from a JSON object with Moshi. Keys are matched to indices
 * through a fixed options table, and each value is handed to an Int, ChallengeProfile or String
 * adapter taken from the supplied Moshi. Reading accepts keys in any order and collects their
 * values before building the object, while writing always emits all six keys in one fixed order.
 */
package com.torritra.core.model.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChallengeRankingJsonAdapter(moshi: Moshi) : JsonAdapter<ChallengeRanking>() {

    /**
     * A name's position in this list is the index selectName returns, so reordering the names
     * means reordering the when branches to match.
     */
    private val options = JsonReader.Options.of(
        "rank", "score", "scoreBehindLeader", "profile", "bookTitle", "bookLanguage"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rank")

    private val profileAdapter: JsonAdapter<ChallengeProfile?> =
        moshi.adapter(ChallengeProfile::class.java, emptySet(), "profile")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "bookTitle")

    override fun fromJson(reader: JsonReader): ChallengeRanking {
        // A null local means the key has not been seen yet, and if a key repeats, the last value
        // wins.
        var rank: Int? = null
        var score: Int? = null
        var scoreBehindLeader: Int? = null
        var profile: ChallengeProfile? = null
        var bookTitle: String? = null
        var bookLanguage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a non-nullable field throws instead of falling back to
                // the default.
                0 -> rank = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("rank", "rank", reader)
                1 -> score = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("score", "score", reader)
                2 -> scoreBehindLeader = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("scoreBehindLeader", "scoreBehindLeader", reader)
                3 -> profile = profileAdapter.fromJson(reader)
                4 -> bookTitle = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bookTitle", "bookTitle", reader)
                5 -> bookLanguage = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bookLanguage", "bookLanguage", reader)
                -1 -> {
                    // Unknown keys come back as -1, and skipping both the name and its value
                    // leaves the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent keys take defaults, so the input {"rank":3} yields score 0, scoreBehindLeader 0,
        // an empty title and language, and a null profile.
        return ChallengeRanking(
            rank = rank ?: 0,
            score = score ?: 0,
            scoreBehindLeader = scoreBehindLeader ?: 0,
            profile = profile,
            bookTitle = bookTitle ?: "",
            bookLanguage = bookLanguage ?: ""
        )
    }

    override fun toJson(writer: JsonWriter, value: ChallengeRanking?) {
        // Null input throws, so callers must wrap the adapter with nullSafe to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rank")
        intAdapter.toJson(writer, value.rank)
        writer.name("score")
        intAdapter.toJson(writer, value.score)
        writer.name("scoreBehindLeader")
        intAdapter.toJson(writer, value.scoreBehindLeader)
        writer.name("profile")
        profileAdapter.toJson(writer, value.profile)
        writer.name("bookTitle")
        stringAdapter.toJson(writer, value.bookTitle)
        writer.name("bookLanguage")
        stringAdapter.toJson(writer, value.bookLanguage)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ChallengeRanking)"
    }
}
