/*
 * Request body holding an app name, sent as app_name, and a voice.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestGentts(
    @Json(name = "app_name")
    val appName: String,
    val voice: String
)
