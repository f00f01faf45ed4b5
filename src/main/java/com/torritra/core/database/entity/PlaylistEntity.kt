package com.torritra.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

/**
 * A row of the playlists table that PlaylistDao queries. The constructor holds the JSON fields,
 * stored under the column names that the DAO's SQL uses (the slug names a playlist within its
 * language, locked marks the default one, pinned the featured ones); the other columns are kept
 * in the body.
 */
@Entity(tableName = "playlists")
@JsonClass(generateAdapter = true)
data class PlaylistEntity(
    @ColumnInfo(name = "slug")
    val nameWithLanguage: String,
    val language: String,
    val name: String,
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val pk: Int = 0,
    @ColumnInfo(name = "locked")
    val isDefault: Boolean = false,
    @ColumnInfo(name = "pinned")
    val isFeatured: Boolean = false,
    @ColumnInfo(name = "sort_order")
    val order: Int = 0,
) {
    var title: String? = null
    var description: String? = null
    var author: String? = null
    @ColumnInfo(name = "private_playlist")
    var privatePlaylist: Boolean = false
    var progress: Int = 0
    var completed: Boolean = false
    var count: Int = 0
    var icon: String? = null
    @ColumnInfo(name = "is_synced")
    var isSynced: Boolean = false
    var position: Int = 0
    @ColumnInfo(name = "total_cards")
    var totalCards: Int = 0
    @ColumnInfo(name = "total_known")
    var totalKnown: Int = 0
}
