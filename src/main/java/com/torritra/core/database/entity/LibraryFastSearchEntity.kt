/*
 * Holds one fast-search entry of four required strings and an optional title, read and written as
 * JSON by Moshi.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LibraryFastSearchEntity(
    val id: String,
    val language: String,
    val query: String,
    val type: String,
    val title: String?,
)
