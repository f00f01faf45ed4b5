/*
 * Plain data holding an overall value and its change.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageStatValue(
    val overall: Double,
    val change: Double,
)
