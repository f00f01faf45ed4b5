/*
 * Holds one meaning record parsed by Moshi, mapping snake_case JSON keys to camelCase properties;
 * absent numeric fields and isGoogleTranslate take defaults, while flagged has none and must be
 * present.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultMeaning(
    val id: Int = 0,
    val locale: String?,
    val text: String?,
    @Json(name = "term_id")
    val termId: Int = 0,
    val popularity: Int = 0,
    val flagged: Boolean,
    @Json(name = "detected_locale")
    val detectedLocale: String?,
    @Json(name = "creator_id")
    val creatorId: Int?,
    @Json(name = "is_google_translate")
    val isGoogleTranslate: Boolean = false,
    @Json(name = "word_id")
    val wordId: Int = 0,
)
