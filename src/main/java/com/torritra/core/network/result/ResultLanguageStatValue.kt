/*
 * Holds one statistic as two doubles: an overall value and its change.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultLanguageStatValue(
    val overall: Double,
    val change: Double
)
