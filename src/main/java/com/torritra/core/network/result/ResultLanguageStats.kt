/*
 * Groups twenty-five per-language statistics, each an overall value paired with its change, and
 * has Moshi generate the JSON adapter that reads it.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * Every property is non-null and has no default, so JSON that lacks any of these keys, or holds
 * null for one, fails to parse rather than giving a partial object.
 */
@JsonClass(generateAdapter = true)
data class ResultLanguageStats(
    val lessonCompleted:ResultLanguageStatValue,
    val speakingUsage:ResultLanguageStatValue,
    val coinsWords:ResultLanguageStatValue,
    val lessonShared:ResultLanguageStatValue,
    val translationsShared:ResultLanguageStatValue,
    val lessonPublished:ResultLanguageStatValue,
    val studyTime:ResultLanguageStatValue,
    val wpm:ResultLanguageStatValue,
    val lessonTaken:ResultLanguageStatValue,
    val translationsCreated:ResultLanguageStatValue,
    val learnedWords:ResultLanguageStatValue,
    val readingUsage:ResultLanguageStatValue,
    val listening:ResultLanguageStatValue,
    val earnedCoins:ResultLanguageStatValue,
    val coinsRead:ResultLanguageStatValue,
    val reviewUsage:ResultLanguageStatValue,
    val listeningUsage:ResultLanguageStatValue,
    val writing:ResultLanguageStatValue,
    val createdLingQs:ResultLanguageStatValue,
    val knownWords:ResultLanguageStatValue,
    val lessonImported:ResultLanguageStatValue,
    val translationsUsed:ResultLanguageStatValue,
    val reading:ResultLanguageStatValue,
    val coinsListen:ResultLanguageStatValue,
    val speaking:ResultLanguageStatValue
)
