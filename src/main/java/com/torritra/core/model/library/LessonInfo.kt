package com.torritra.core.model.library

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A lesson as its info sheet shows it: the lesson, its course, who shared it and the playlists that hold it. */
@JsonClass(generateAdapter = true)
data class LessonInfo(
    val id: Int,
    val title: String?,
    val description: String? = null,
    val language: String = "",
    val imageUrl: String? = null,
    val imageFallback: String? = null,
    /** The course's title. */
    @Json(name = "collectionTitle")
    val subtitle: String? = null,
    /** Who shared the lesson. */
    @Json(name = "sharedByName")
    val author: String? = null,
    val sharedByRole: String? = null,
    @Json(name = "sharedByImageUrl")
    val thumbnailUrl: String? = null,
    val wordCount: Int? = null,
    val duration: Int = 0,
    /** The lessons of the lesson's course. */
    val lessonsCount: Int = 0,
    @Json(name = "status")
    val sharingStatus: String? = null,
    val tags: List<String>? = null,
    val level: String? = null,
    val notes: String? = null,
    val price: Int = 0,
    val rosesCount: Int = 0,
    val audioUrl: String? = null,
    /** How many of the user's playlists hold the lesson, and one of them. */
    val playlistsCount: Int = 0,
    val playlistItemId: String? = null,
) {
    /** The lesson's audio as stored on the device; the server sends none. */
    @Transient
    var cachedAudio: String? = null

    val statusLabel: String? get() = sharingStatus?.uppercase()

    fun isPrivateLesson(): Boolean = sharingStatus == "private" || sharingStatus == "D"
}
