/*
 * Request body pairing a text with a language and an optional type.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestTranslation(
    val text: String,
    val language: String,
    val type: String? = null
)
