/*
 * Holds one library entry as Moshi decodes it; most fields are nullable and some have defaults for
 * keys the JSON may omit, and the key image_url fills mediaImageUrl. Derived getters read status,
 * source, isTaken and the provider or sharer fields without storing anything. Equality is narrowed
 * to four fields and the hash to id alone.
 */
package com.torritra.core.model.library

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LibraryItem(
    val id: Int,
    val type: String,
    val url: String?,
    val pos: Int?,
    val title: String?,
    val description: String?,
    val status: String?,
    val imageUrl: String?,
    val duration: Int?,
    val wordCount: Int?,
    val uniqueWordCount: Int?,
    val rosesCount: Int?,
    val collectionId: Int?,
    val collectionTitle: String?,
    val readTimes: Double? = 0.0,
    val listenTimes: Double? = 0.0,
    val isCompleted: Boolean?,
    val source: LessonMediaSource?,
    val newWordsCount: Int?,
    val cardsCount: Int?,
    val isRoseGiven: Boolean?,
    val opened: Boolean?,
    val percentCompleted: Double?,
    val isFavorite: Boolean?,
    val level: String?,
    val progressDownloaded: Int?,
    @Json(name = "image_url")
    val mediaImageUrl: String?,
    val mediaTitle: String?,
    val isPinned: Boolean?,
    val newWords: Int?,
    val providerId: Int? = 0,
    val providerName: String? = null,
    val providerDescription: String? = null,
    val originalImageUrl: String? = null,
    val providerImageUrl: String? = null,
    val sharedById: String? = null,
    val sharedByName: String? = null,
    val sharedByImageUrl: String? = null,
    val sharedByRole: String? = null,
    val difficulty: Double = 0.0,
    val progress: Float? = null,
    var isTaken: Boolean? = null,
    val lessonsCount: Int? = 0,
    val completedRatio: Double? = 0.0,
    val isAvailable: Boolean? = false,
    val tags: List<String>? = null,
    val price: Int = 0,
    val videoUrl: String?,
    val audioUrl: String?,
    val isLocked: String? = null,
    val lessonsSortBy: String? = null,
) {
    // Case-insensitive match on "private" or "D"; a null status matches neither and gives false.
    val isPrivate: Boolean
        get() = status.equals("private", ignoreCase = true) ||
            status.equals("D", ignoreCase = true)

    /** The item's sharing, such as "private" or "shared": its [status]. */
    val sharedStatus: String? get() = status

    // The JVM name avoids a clash with the isPrivate property's getter, which has the same
    // signature.
    @JvmName("isPrivateItem")
    fun isPrivate(): Boolean = isPrivate

    /** Who the item belongs to, as the library compares it with the user's name. */
    val ownerUsername: String? get() = sharedByName

    /** The small image beside the cover: the provider's, else the image of the user who shared the item. */
    val secondaryImageUrl: String?
        get() = providerImageUrl?.ifEmpty { null } ?: sharedByImageUrl?.ifEmpty { null }
    // Unlike isPrivate this match is case-sensitive, and a null isTaken counts as not taken.
    val isExternal: Boolean
        get() = status == "external" && source != null && !(isTaken ?: false)

    // Only id, imageUrl, duration and lessonsSortBy are compared, so items differing in title or
    // progress are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != LibraryItem::class.java) return false
        other as LibraryItem
        if (id != other.id) return false
        if (imageUrl != other.imageUrl) return false
        if (duration != other.duration) return false
        if (lessonsSortBy != other.lessonsSortBy) return false
        return true
    }

    // Hashing id alone agrees with equals, since equal items share an id; the mutable isTaken is
    // in neither, so changing it keeps an item's place in a hash set.
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
