package com.torritra.core.model.playlist

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Playlist(
    val nameWithLanguage: String = "",
    val language: String = "",
    val name: String = "",
    val pk: Int = 0,
    val isDefault: Boolean = false,
    val isFeatured: Boolean = true
)
