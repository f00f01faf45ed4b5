/*
 * Holds an utterance result with no defaults, so every property must be supplied; the annotation
 * maps appName to the JSON key app_name.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTtsUtterance(
    val id: Int,
    val audio: String,
    @field:Json(name = "app_name")
    val appName: String,
    val voice: String,
    val text: String,
    val language: ResultLanguage,
)
