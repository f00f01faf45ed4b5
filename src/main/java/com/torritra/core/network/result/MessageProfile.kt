/*
 * Data holder for a message read from JSON: five optional strings and an optional string-to-string
 * map, each null when its key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageProfile(
    @Json(name = "body")
    val body: String? = null,
    @Json(name = "image")
    val image: String? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "url")
    val url: String? = null,
    @Json(name = "extra")
    val extra: Map<String, String>? = null
)
