/*
 * Holds three nullable strings, ctaText, description and ctaUrl, each defaulting to null.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class LessonPromotedCourse(
    val ctaText: String? = null, val description: String? = null, val ctaUrl: String? = null
)
