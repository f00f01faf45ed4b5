/*
 * Models a JSON object with optional app_label, model and pk keys, mapped to camel-case properties
 * that default to null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentType(
    @Json(name = "app_label") val appLabel: String? = null,
    @Json(name = "model") val model: String? = null,
    @Json(name = "pk") val pk: Int? = null
)
