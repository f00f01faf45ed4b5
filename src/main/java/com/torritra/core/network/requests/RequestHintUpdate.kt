/*
 * Mutable request body for updating a hint: locale, text, term, popularity and an
 * is_google_translate flag that starts false while the others start null.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestHintUpdate {
    var locale: String? = null
    var text: String? = null
    var term: String? = null
    @Json(name = "is_google_translate")
    var isGoogleTranslate: Boolean? = false
    var popularity: Int? = null

    override fun toString(): String {
        return "RequestHintModel(locale=$locale, text=$text, term=$term, isGoogleTranslate=$isGoogleTranslate, popularity=$popularity)"
    }
}
