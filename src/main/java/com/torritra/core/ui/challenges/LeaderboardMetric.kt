/*
 * Pairs each leaderboard metric with a string resource id in value and a lowercase key string; the
 * companion object is empty.
 */
package com.torritra.core.ui.challenges

import com.torritra.core.ui.R

enum class LeaderboardMetric(val value: Int, val key: String) {
    AllMembers(R.string.leaderboard_metric_words, "all_members"),
    Following(R.string.leaderboard_metric_minutes, "following"),
    Country(R.string.leaderboard_metric_wpm, "country");

    companion object
}
