/*
 * Request body listing word ids, which defaults to empty, and a content id, which defaults to
 * zero.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestWordsUpdate {
    var wordIds: List<Int> = emptyList()

    @Json(name = "content_id")
    var contentId: Int = 0
}
