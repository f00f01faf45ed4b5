package com.torritra.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/** An item (lesson id) of a playlist, in one language. */
@Entity(tableName = "playlists_playlist_items", primaryKeys = ["id", "playlist_id", "language"])
data class PlaylistItemEntity(
    val id: Int,
    @ColumnInfo(name = "playlist_id")
    val playlistId: Int,
    val language: String,
    @ColumnInfo(name = "playlist_slug")
    val playlistSlug: String,
)
