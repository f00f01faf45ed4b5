package com.torritra.core.model.token

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class TokenMeaning(
    val id: Int = 0,
    val locale: String? = null,
    val text: String? = null,
    @Json(name = "term_id") val termId: Int = 0,
    val popularity: Int = 0,
    val flagged: Boolean = false,
    @Json(name = "detected_locale") val detectedLocale: String? = null,
    @Json(name = "creator_id") val creatorId: Int? = null,
    @Json(name = "is_google_translate") val isGoogleTranslate: Boolean = false,
    @Json(name = "word_id") val wordId: Int = 0
) : Parcelable
