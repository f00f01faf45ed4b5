package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * A playlist folder as the server sends it; title is required.
 */
@JsonClass(generateAdapter = true)
data class ResultPlaylistFolder(
    val pk: Int = 0,
    val title: String,
    val isDefault: Boolean = false,
    val isFeatured: Boolean = false,
)
