/*
 * Holds one sentence of a result: its tokens, text forms, position, timing values and optional url
 * and opentag.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultSentence(
    val tokens: List<ResultTextToken> = emptyList(),
    val text: String?,
    val normalizedText: String?,
    val index: Int?,
    val timestamp: List<Float>? = emptyList(),
    val url: String? = null,
    val opentag: String? = null,
)
