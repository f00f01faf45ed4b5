package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

/**
 * Every field except id has a default, so a counter payload with only an id still parses, with
 * zeros and false for the rest.
 */
@JsonClass(generateAdapter = true)
data class LibraryItemCounter(
    val id: Int,
    val roseGiven: Boolean = false,
    val progress: Float? = null,
    val listenTimes: Double? = 0.0,
    val readTimes: Double? = 0.0,
    val isTaken: Boolean = false,
    val difficulty: Float = 0f,
    val rosesCount: Int = 0,
    val lessonsCount: Int = 0,
    val newWordsCount: Int = 0,
    val knownWordsCount: Int = 0,
    val cardsCount: Int = 0,
    val isCompletelyTaken: Boolean = false,
    val totalWordsCount: Int = 0,
    val uniqueWordsCount: Int = 0,
    /** In the user's favourites, the default playlist. */
    val isFavorite: Boolean = false,
) {
    // The lesson info's word progress: known words of the unique ones; a taken lesson is bookmarked.
    val completedCount: Int get() = knownWordsCount
    val totalCount: Int get() = uniqueWordsCount
    val isBookmarked: Boolean get() = isTaken
}
