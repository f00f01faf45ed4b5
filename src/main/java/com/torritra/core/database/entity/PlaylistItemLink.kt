package com.torritra.core.database.entity

import androidx.room.Entity

/** The progress row that links a playlist, by slug, to one of its items. */
@Entity(tableName = "playlists_progress", primaryKeys = ["playlistSlug", "language", "itemId"])
data class PlaylistItemLink(
    val playlistSlug: String,
    val language: String,
    val itemId: Int,
    val progress: Int = 0,
)
