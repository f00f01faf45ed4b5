/*
 * Moshi model of a book's id, image URL, language and title, each nullable and null by default
 * when its JSON key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass as JsonModel
import com.squareup.moshi.Json as JsonName

@JsonModel(generateAdapter = true)
data class BookObject(
    @JsonName(name = "id") val id: Int? = null,
    @JsonName(name = "imageUrl") val imageUrl: String? = null,
    @JsonName(name = "language") val language: String? = null,
    @JsonName(name = "title") val title: String? = null
)
