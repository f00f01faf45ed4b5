package com.torritra.core.network.requests

import json.Json
import json.JsonClass

/**
 * Top-level key "repetition_lingqs" carries a nullable Int.
 */
@JsonClass(generateAdapter = true)
class RequestLanguageContextRepetitionLingqsNotification {
    @Json(name = "repetition_lingqs")
    var repetitionLingqs: Int? = null
}
