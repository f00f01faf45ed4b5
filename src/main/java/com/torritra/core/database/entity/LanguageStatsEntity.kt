package com.torritra.core.database.entity

import com.torritra.core.model.language.LanguageStatValue
import com.squareup.moshi.JsonClass

/**
 * Moshi's code generator builds LanguageStatsEntityJsonAdapter from this class, so every property
 * must stay a non-null constructor parameter whose name matches a JSON key in that adapter's
 * options.
 */
@JsonClass(generateAdapter = true)
data class LanguageStatsEntity(
    val languageAndPeriod: String,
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
    val speaking: LanguageStatValue
)
