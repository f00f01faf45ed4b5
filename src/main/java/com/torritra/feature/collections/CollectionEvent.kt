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
sealed class MetricDescriptor {
    /** Add the lesson to a playlist. */
    data class Open(val item: LibraryItem) : MetricDescriptor()
    data class Save(val item: LibraryItem, val saved: Boolean) : MetricDescriptor()
    data class Download(val item: LibraryItem) : MetricDescriptor()
    /** Read the lesson. */
    data class Play(val item: LibraryItem, val title: String?) : MetricDescriptor()
    /** The lesson's info sheet. */
    data class Info(val item: LibraryItem) : MetricDescriptor()
}

/** A lesson to open, as the view model hands it on. */
typealias NavigationLesson = MetricDescriptor

/** A lesson of the course that the user opens: its id, price and language, the row's item, and whether the user owns it. */
data class CollectionLesson(val item: Item, val lesson: LibraryItem, val purchased: Boolean) {
    data class Item(val lessonId: Int, val creditsCost: Int, val languageCode: String)

    /** A lesson for sale that the user hasn't bought. */
    fun isExpansion() = item.creditsCost > 0 && !purchased
}
