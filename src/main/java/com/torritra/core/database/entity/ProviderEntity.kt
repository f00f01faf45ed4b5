/*
 * Provider record with required id and language; the other four text fields may be null.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProviderEntity(
    val id: Int,
    val language: String,
    val description: String?,
    val image: String?,
    val title: String?,
    val url: String?,
)
