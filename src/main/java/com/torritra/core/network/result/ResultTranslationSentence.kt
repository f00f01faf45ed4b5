/*
 * Sentence with an index and timestamps; text and translations default to empty when absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTranslationSentence(
    val index: Int,
    val timestamp: List<Double>,
    val text: String = "",
    val translations: List<ResultTranslation> = emptyList(),
)
