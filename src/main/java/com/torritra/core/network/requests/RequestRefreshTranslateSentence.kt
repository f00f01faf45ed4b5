/*
 * Request body for Moshi JSON whose fields all default to null. sentenceBulk is read and written
 * under the key sentence_bulk.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestRefreshTranslateSentence(
    val language: String? = null,
    val method: String? = null,
    val sentence: Int? = null,
    @Json(name = "sentence_bulk")
    val sentenceBulk: Int? = null
)
