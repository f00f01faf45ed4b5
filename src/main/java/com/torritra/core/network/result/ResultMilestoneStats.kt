/*
 * Holds three counters from JSON with renamed snake_case keys, and any counter missing from the
 * input becomes 0.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultMilestoneStats(
    @Json(name = "known_words")
    val knownWords: Int = 0,
    val lingqs: Int = 0,
    @Json(name = "daily_score")
    val dailyScore: Int = 0,
)
