/*
 * Defines one library item as a single data class that serves as both a Room row in table
 * library_data and a Moshi JSON model through a generated adapter. The same instance can therefore
 * be parsed from JSON and stored without conversion.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.JsonClass

/**
 * The primary key is the pair id and type, so two items with the same id but different types are
 * separate rows. Moshi's generated adapter fills missing JSON fields from the defaults, but type
 * has no default, so JSON lacking it fails to parse.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "library_data", primaryKeys = ["id", "type"])
data class LibraryDataEntity(
    val id: Int = 0,
    val type: String,
    val title: String? = null,
    val description: String? = null,
    val pos: Int = 0,
    val url: String? = null,
    val source: LessonMediaSource? = null,
    val imageUrl: String? = null,
    val providerId: Int? = 0,
    val providerName: String? = null,
    val providerDescription: String? = null,
    val originalImageUrl: String? = null,
    val providerImageUrl: String? = null,
    val sharedById: String? = null,
    val sharedByName: String? = null,
    val sharedByImageUrl: String? = null,
    val sharedByRole: String? = null,
    val level: String? = null,
    val newWordsCount: Int = 0,
    val lessonsCount: Int = 0,
    val owner: String? = null,
    val price: Int = 0,
    val cardsCount: Int = 0,
    val rosesCount: Int = 0,
    val duration: Int? = 0,
    val collectionId: Int? = null,
    val collectionTitle: String? = null,
    val difficulty: Double = 0.0,
    val isAvailable: Boolean = false,
    val tags: List<String>? = null,
    val status: String? = null,
    val folders: List<String>? = listOf(),
    val progress: Float? = null,
    val isTaken: Boolean? = null,
    val lessonPreview: String = "",
    val accent: String? = null,
    val audioUrl: String? = null,
    val listenTimes: Double = 0.0,
    val readTimes: Double = 0.0,
    val isCompleted: Boolean = false,
    val isFavorite: Boolean = false,
    val videoUrl: String? = null,
    val isLocked: String? = null,
    val lessonsSortBy: String? = null,
)
