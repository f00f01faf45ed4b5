/*
 * Holds a source name and language pair; both are required strings.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SourceBlacklistEntity(
    val name: String,
    val language: String,
)
