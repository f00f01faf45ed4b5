/*
 * Immutable JSON-mapped record of an id, username, photo and optional role, each defaulted.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CollectionsFilter(
    val id: Int = 0,
    val username: String = "",
    val photo: String = "",
    val role: String? = null
)
