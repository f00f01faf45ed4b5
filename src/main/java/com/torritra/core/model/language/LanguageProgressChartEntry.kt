/*
 * One chart point for a language metric; Moshi requires all five fields.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageProgressChartEntry(
    val metric: String,
    val languageCode: String,
    val name: String,
    val daily: Double,
    val cumulative: Double,
)
