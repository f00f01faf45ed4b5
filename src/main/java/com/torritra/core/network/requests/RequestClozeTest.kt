/*
 * Request body for a cloze test in which every field has a default, so text, fragments,
 * incorrect_answers or found may each be left out.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestClozeTest(
    val text: String? = null,
    val fragments: List<SentenceFragment>? = null,
    @Json(name = "incorrect_answers")
    val incorrectAnswers: List<String>? = null,
    @Json(name = "found")
    val isFound: Boolean = false,
)
