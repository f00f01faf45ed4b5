/*
 * Request body for one sentence, with optional text, translations and defaults for lone and
 * action.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestTranslationSentence(
    val index: Int,
    val timestamp: List<Double>,
    val text: String = "",
    val translations: List<RequestTranslation>? = null,
    val lone: Boolean = true,
    val action: String = "update"
)
