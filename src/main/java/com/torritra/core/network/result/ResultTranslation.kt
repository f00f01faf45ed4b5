/*
 * Holds one translated text with its language and type.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTranslation(
    val text: String,
    val language: String,
    val type: String,
)
