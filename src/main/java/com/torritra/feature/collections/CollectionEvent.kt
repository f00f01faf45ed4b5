package com.torritra.feature.collections

import com.torritra.core.model.library.LibraryItem

/** What the course screen's view model asks of the screen: a playlist, a save, the course's menu. */
sealed class CollectionEvent {
    data class Action(val title: String, val id: Int, val simpleReceiver: Boolean) : CollectionEvent()
    object Refresh : CollectionEvent()
    data class CourseMenu(
        val courseId: Int,
        val title: String?,
        val imageUrl: String?,
        val canSave: Boolean,
        val canPlay: Boolean,
        val canReport: Boolean,
        val canBlacklist: Boolean,
    ) : CollectionEvent()
}

/** What is done with one of the course's lessons. */
sealed class LessonEvent {
    /** Add the lesson to a playlist. */
    data class Open(val item: LibraryItem) : LessonEvent()
    data class Save(val item: LibraryItem, val saved: Boolean) : LessonEvent()
    data class Download(val item: LibraryItem) : LessonEvent()
    /** Read the lesson. */
    data class Play(val item: LibraryItem, val title: String?) : LessonEvent()
    /** The lesson's info sheet. */
    data class Info(val item: LibraryItem) : LessonEvent()
}
