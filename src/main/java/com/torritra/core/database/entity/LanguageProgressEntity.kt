/*
 * Holds one language's progress figures for a given interval, pairing counts and times with their
 * matching goals, and is read from and written to JSON by LanguageProgressEntityJsonAdapter.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * Only interval, languageCode and intervals have no default, and intervals may still be null, so
 * every other field falls back to zero when a caller or the JSON leaves it out.
 */
@JsonClass(generateAdapter = true)
data class LanguageProgressEntity(
    val interval: String,
    val languageCode: String,

    val writtenWordsGoal: Int = 0,
    val speakingTimeGoal: Double = 0.0,
    val totalWordsKnown: Int = 0,
    val readWords: Double = 0.0,
    val totalCards: Int = 0,
    val activityIndex: Int = 0,
    val knownWordsGoal: Int = 0,
    val listeningTimeGoal: Double = 0.0,
    val speakingTime: Double = 0.0,
    val cardsCreatedGoal: Int = 0,
    val knownWords: Int = 0,
    val intervals: List<String>?,
    val cardsCreated: Int = 0,
    val readWordsGoal: Int = 0,
    val listeningTime: Double = 0.0,
    val cardsLearned: Int = 0,
    val writtenWords: Int = 0,
    val cardsLearnedGoal: Int = 0,
    val earnedCoins: Int = 0,
    val earnedCoinsGoal: Int = 0,
    val wpm: Int = 0,
    val studyTime: Int = 0
)
