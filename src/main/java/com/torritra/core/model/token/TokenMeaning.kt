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
) : Parcelable {
    /** A meaning made in the app, not yet saved: a translation taken as a meaning, already [selected]. */
    constructor(
        id: Int, languageCode: String?, translationText: String?, popularity: Int, flagged: Boolean,
        selected: Boolean, pronounce: String?, position: Int,
    ) : this(id = id, locale = languageCode, text = translationText, popularity = popularity, flagged = flagged)

    /** A meaning that the popup pins first (a card's own, [saved], or the sentence's translation). */
    constructor(
        id: Int, locale: String?, text: String?, popularity: Int, flagged: Boolean, language: String?, saved: Boolean, status: Int,
    ) : this(id = id, locale = locale, text = text, popularity = popularity, flagged = flagged, detectedLocale = language)
}
