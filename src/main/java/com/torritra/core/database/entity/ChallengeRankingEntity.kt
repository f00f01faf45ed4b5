package com.torritra.core.database.entity

import androidx.room.Entity
import com.torritra.core.model.challenge.ChallengeProfile
import com.squareup.moshi.JsonClass

/**
 * A stored rank in a challenge. The first four fields are required; profile may be null.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "challenge_rankings", primaryKeys = ["challengeCode", "metric", "rank"])
data class ChallengeRankingEntity(
    val challengeCode: String,
    val metric: String,
    val rank: Int,
    val language: String,
    val profile: ChallengeProfile?,
    val score: Int = 0,
    val scoreBehindLeader: Int = 0,
    val isCompleted: Boolean = false,
    val bookTitle: String = "",
    val bookLanguage: String = "",
)
