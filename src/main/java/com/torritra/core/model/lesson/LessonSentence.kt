/*
 * Holds one sentence: text, normalizedText and index are required, while tokens, timestamp,
 * startParagraph, url and opentag have defaults.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class LessonSentence(
    val tokens: List<LessonTextToken> = emptyList(),
    val text: String?,
    val normalizedText: String?,
    val index: Int,
    val timestamp: List<Float>? = emptyList(),
    val startParagraph: Boolean = false,
    val url: String? = null,
    val opentag: String? = null
)
