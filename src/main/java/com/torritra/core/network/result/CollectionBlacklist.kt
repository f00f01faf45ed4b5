/*
 * Models a JSON object with optional id and title, each null when its key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CollectionBlacklist(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "title") val title: String? = null
)
