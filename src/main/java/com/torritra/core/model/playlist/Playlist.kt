package com.torritra.core.model.playlist

import androidx.room.ColumnInfo
import com.squareup.moshi.JsonClass

/** Read from the playlists table too, under PlaylistEntity's column names. */
@JsonClass(generateAdapter = true)
data class Playlist(
    @ColumnInfo(name = "slug")
    val nameWithLanguage: String = "",
    val language: String = "",
    val name: String = "",
    @ColumnInfo(name = "id")
    val pk: Int = 0,
    @ColumnInfo(name = "locked")
    val isDefault: Boolean = false,
    @ColumnInfo(name = "pinned")
    val isFeatured: Boolean = false
)
