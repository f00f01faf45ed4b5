package com.torritra.feature.reader

import com.torritra.core.model.review.ReviewType
import com.torritra.core.model.status.CardStatus

/** Where the reader goes next, as the view model asks and ReaderNavigationHandler carries out. */
sealed class NavigationEvent {
    object None : NavigationEvent()
    object LessonComplete : NavigationEvent()
    object OpenLessonDetails : NavigationEvent()
    object OpenLessonOptions : NavigationEvent()
    object ExitLesson : NavigationEvent()
    object OpenVocabulary : NavigationEvent()
    object OpenSettings : NavigationEvent()
    data class ShowMessage(val message: String) : NavigationEvent()
    data class OpenReview(val lessonId: Int, val cardStatus: CardStatus?, val reviewType: ReviewType, val count: Int) : NavigationEvent()
    data class OpenLesson(val lessonId: Int, val courseId: Int?, val autoOpen: Boolean) : NavigationEvent()
}

/** Where a completed lesson leads: its course's next step. */
enum class LessonCompletedDirection { Course }

/** The button below a page: a review, a repeat, the next lesson on the last page, or none. */
sealed class AudioButtonState {
    object Review : AudioButtonState()
    object Repeat : AudioButtonState()
    object Lesson : AudioButtonState()
    object Hidden : AudioButtonState()
}
