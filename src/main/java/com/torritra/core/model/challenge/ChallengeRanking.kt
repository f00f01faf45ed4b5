/*
 * One challenge leaderboard entry: rank, score, gap to the leader, participant profile, and book
 * title and language.
 */
package com.torritra.core.model.challenge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChallengeRanking(
    val rank: Int = 0,
    val score: Int = 0,
    val scoreBehindLeader: Int = 0,
    val profile: ChallengeProfile?,
    val bookTitle: String = "",
    val bookLanguage: String = ""
)
