/*
 * Holds one translation entry; every field is optional and defaults to null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTranslationV3(
    val language: String? = null,
    val text: String? = null,
    val type: String? = null,
)
