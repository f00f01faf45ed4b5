/*
 * Related phrase data; meanings map to the JSON key hints, and every field has a default.
 */
package com.torritra.core.model.token

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenRelatedPhrase(
    val term: String = "",
    val normalizedTerm: String = "",
    @Json(name = "hints")
    val meanings: List<TokenMeaning> = emptyList(),
)
