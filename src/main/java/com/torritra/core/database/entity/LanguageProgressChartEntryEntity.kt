/*
 * Holds one point of a per-language progress chart, with daily and cumulative values.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * Every field is non-null without a default, so the generated adapter fails if any is missing.
 */
@JsonClass(generateAdapter = true)
data class LanguageProgressChartEntryEntity(
    val metric: String,
    val languageCode: String,
    val period: String,
    val name: String,
    val daily: Double,
    val cumulative: Double,
    val position: Int,
)
