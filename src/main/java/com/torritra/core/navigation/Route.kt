package com.torritra.core.navigation

import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.review.ReviewType
import com.torritra.core.model.status.CardStatus

/** A screen of the app that another screen opens through the navigator, with what it needs. */
sealed class Route {
    data class Lesson(val lessonId: Int, val courseId: Int?, val autoOpen: Boolean) : Route()

    /** The vocabulary, of one lesson when [lessonId] is given; docked beside the reader or not. */
    data class Vocabulary(val lessonId: Int?, val isDocked: Boolean) : Route()

    /**
     * A review of the cards of a lesson (not the daily review), of one status, [count] of them;
     * the vocabulary tab's hands on its [search].
     */
    data class Review(
        val isDailyReview: Boolean,
        val lessonId: Int,
        val cardStatus: CardStatus?,
        val reviewType: ReviewType,
        val count: Int,
        val search: String? = null,
    ) : Route()

    /** The end of a review session: its summary. */
    class ReviewDone : Route()

    /** A library shelf on one of its tabs. */
    data class Shelf(val shelf: LibraryShelf, val tab: LibraryTab, val title: String, val query: String) : Route()

    /** Signs the user out, back to the start. */
    object Logout : Route()
}
