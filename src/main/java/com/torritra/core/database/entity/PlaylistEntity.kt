package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(tableName = "playlist")
@JsonClass(generateAdapter = true)
data class PlaylistEntity(
    val nameWithLanguage: String,
    val language: String,
    val name: String,
    @PrimaryKey(autoGenerate = true)
    val pk: Int = 0,
    val isDefault: Boolean = false,
    val isFeatured: Boolean = true,
    val order: Int = 0,
)
