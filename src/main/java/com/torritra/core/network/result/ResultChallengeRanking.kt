/*
 * Holds one ranking entry read by a Moshi-generated adapter. Every property has a default for
 * absent keys. The completion flag uses the snake_case key is_completed, while the other keys are
 * camelCase.
 */
package com.torritra.core.network.result

import com.torritra.core.model.challenge.ChallengeProfile
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultChallengeRanking(
    @Json(name = "extra")
    val extra: Extra? = Extra(),
    @Json(name = "is_completed")
    val isCompleted: Boolean = false,
    @Json(name = "isFinished")
    val isFinished: Boolean? = false,
    @Json(name = "profile")
    val profile: ChallengeProfile? = null,
    @Json(name = "rank")
    val rank: Int = 0,
    @Json(name = "score")
    val score: Double = 0.0,
    @Json(name = "scoreBehindLeader")
    val scoreBehindLeader: String? = ""
)
