package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultLessonStats(
    val readWords: Double? = null,
    val lingqsCreated: Double? = null,
    val knownWords: Double? = null,
    val listeningTime: Double? = null,
    @Json(name = "C1") val coinsNew: Double? = null,
    val earnedCoins: Double? = null
) {
    /** The coins that the lesson earned, as the reader logs them (ReaderLessonStatsObserver). */
    val coinsEarned: Double get() = earnedCoins ?: 0.0
}
