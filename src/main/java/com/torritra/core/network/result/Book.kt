/*
 * Moshi model of a book record whose JSON key "object" holds a nested BookObject; every property
 * is nullable and has a default that is used when its key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass as JsonModel
import com.squareup.moshi.Json as JsonName

@JsonModel(generateAdapter = true)
data class Book(
    @JsonName(name = "contentType") val contentType: ContentType? = ContentType(),
    @JsonName(name = "id") val id: Int? = 0,
    @JsonName(name = "mtime") val mtime: String? = "",
    @JsonName(name = "object") val bookObject: BookObject? = BookObject()
)
