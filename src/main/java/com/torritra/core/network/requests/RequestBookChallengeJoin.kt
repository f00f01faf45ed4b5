/*
 * Request body with one book id, sent under the JSON key book.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestBookChallengeJoin(
    @Json(name = "book")
    val bookId: Int,
)
