/*
 * Request body carrying an optional integer count under the repetition_lingqs key.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestLanguageContextRepetitionLingqsNotification {
    @Json(name = "repetition_lingqs")
    var repetitionLingqs: Int? = null
}
