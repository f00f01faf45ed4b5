/*
 * Sentence shape where only index is required; every other property is nullable and defaults to
 * null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTranslationSentenceV3(
    val index: Int,
    val cleanText: String? = null,
    val text: String? = null,
    val timestamp: List<Double>? = null,
    val translations: List<ResultTranslationV3>? = null,
)
