/*
 * Milestone record from JSON that can pull a day suffix out of its slug.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultMilestone(
    val slug: String,
    val name: String?,
    val goal: Int = 0,
    val stat: String?,
) {
    fun getDailyScoreDay(): String? {
        // Only a daily_score slug with exactly three dot-separated parts qualifies, so "a.b.7"
        // yields "7" and "a.7" yields null.
        return if (stat == "daily_score" && slug.split(".").size == 3) {
            slug.split(".").last()
        } else {
            null
        }
    }
}
