/*
 * Holds one participant's counters, each paired with a matching goal field, along with a single
 * hitTarget and a list of targets. Every property is nullable and defaults to null, except
 * hitTarget, which defaults to a new Target(), and targets, which defaults to an empty list.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks up a class named ParticipantStatJsonAdapter in this
 * package at runtime, so renaming or moving either class breaks the pairing.
 */
@JsonClass(generateAdapter = true)
data class ParticipantStat(
    val hitTarget: Target? = Target(),
    val targets: List<Target>? = listOf(),
    val readProgressGoal: Double? = null,
    val readProgress: Double? = null,
    val knownWords: Int? = null,
    val knownWordsGoal: Int? = null,
    val wordsEarnedCoins: Int? = null,
    val wordsEarnedCoinsGoal: Int? = null,
    val readEarnedCoins: Int? = null,
    val readEarnedCoinsGoal: Int? = null,
    val listenEarnedCoins: Int? = null,
    val listenEarnedCoinsGoal: Int? = null,
    val earnedCoins: Int? = null,
    val earnedCoinsGoal: Int? = null,
    val readWords: Int? = null,
    val readWordsGoal: Int? = null,
    val cardsCreated: Int? = null,
    val cardsCreatedGoal: Int? = null,
    val listeningTime: Double? = null,
    val listeningTimeGoal: Double? = null,
    val cardsLearned: Int? = null,
    val cardsLearnedGoal: Int? = null
)
