/*
 * Holds a record of two strings, language and period, plus twenty-five LanguageStatValue figures.
 * None of its properties has a default, so every value must be supplied. Moshi maps it to and from
 * JSON by property name through LanguageStatsJsonAdapter.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi looks up the class named LanguageStatsJsonAdapter in this
 * package, so that adapter must change whenever a property here does.
 */
@JsonClass(generateAdapter = true)
data class LanguageStats(
    val language: String,
    val period: String,
    val lessonCompleted: LanguageStatValue,
    val speakingUsage: LanguageStatValue,
    val coinsWords: LanguageStatValue,
    val lessonShared: LanguageStatValue,
    val translationsShared: LanguageStatValue,
    val lessonPublished: LanguageStatValue,
    val studyTime: LanguageStatValue,
    val wpm: LanguageStatValue,
    val lessonTaken: LanguageStatValue,
    val translationsCreated: LanguageStatValue,
    val learnedWords: LanguageStatValue,
    val readingUsage: LanguageStatValue,
    val listening: LanguageStatValue,
    val earnedCoins: LanguageStatValue,
    val coinsRead: LanguageStatValue,
    val reviewUsage: LanguageStatValue,
    val listeningUsage: LanguageStatValue,
    val writing: LanguageStatValue,
    val createdLingQs: LanguageStatValue,
    val knownWords: LanguageStatValue,
    val lessonImported: LanguageStatValue,
    val translationsUsed: LanguageStatValue,
    val reading: LanguageStatValue,
    val coinsListen: LanguageStatValue,
    val speaking: LanguageStatValue,
)
