/*
 * Holds progress figures for a language, pairing achieved values with goals such as knownWords and
 * knownWordsGoal, plus counters like wpm and studyTime. Only interval and languageCode are
 * required; every other property defaults to zero or an empty list when absent from JSON, through
 * the generated Moshi adapter.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageProgress(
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
    val intervals: List<String> = emptyList(),
    val cardsCreated: Int = 0,
    val readWordsGoal: Int = 0,
    val listeningTime: Double = 0.0,
    val cardsLearned: Int = 0,
    val writtenWords: Int = 0,
    val cardsLearnedGoal: Int = 0,
    val earnedCoins: Int = 0,
    val earnedCoinsGoal: Int = 0,
    val wpm: Int = 0,
    val studyTime: Int = 0,
)
