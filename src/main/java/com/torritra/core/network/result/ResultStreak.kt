/*
 * Streak day counters, a coin amount, a broken-streak flag and an optional error, all with
 * defaults.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultStreak(
    val streakDays: Int = 0,
    val coins: Double = 0.0,
    val latestStreakDays: Int = 0,
    val isStreakBroken: Boolean = false,
    val error: String? = null,
)
