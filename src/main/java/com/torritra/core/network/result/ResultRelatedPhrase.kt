/*
 * Holds a related phrase from a network result, with its meanings taken from the JSON key hints.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultRelatedPhrase(
    val term: String?,
    val normalizedTerm: String?,
    @Json(name = "hints") val meanings: List<ResultMeaning> = listOf(),
)
