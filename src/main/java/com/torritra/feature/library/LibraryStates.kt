package com.torritra.feature.library

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.session.UserSessionViewModelDelegate
import kotlinx.coroutines.flow.FlowCollector

/** The active language's code, as the library's pieces ask for it. */
fun UserSessionViewModelDelegate.activeLanguage(): String = currentLanguageCode

/** A failure of the shelves' flow: the shelves stay as they were. */
suspend fun observeShelvesErrorBody(e: Throwable) = ShelvesErrorHandler().invoke(e)

/** The library's shelves as the shelves' data source gives them. */
typealias BaseLibraryShelf = LibraryShelf

/** Where the library's data stands: loaded, or a text that says why not (loading, failed). */
sealed class ResourceState {
    data class Success(val status: DataResource.Status) : ResourceState()
    data class Resource(@StringRes val text: Int) : ResourceState()
}

/** The library's views; the main one is the only one that its pieces open. */
enum class LibraryNavigation { Main }

/** An item that the user chose to open. */
class LibraryItemSelection(private val item: LibraryItem) {
    fun item(): LibraryItem? = item

    /** A lesson that premium users open, which others buy with coins. */
    fun isPremiumLesson(): Boolean = item.isLocked == PREMIUM
}

private const val PREMIUM = "premium"

/** Asks the user to buy the premium lesson, or tells them that their coins are short. */
class ShowBuyPremiumLessonAction(private val model: LibraryViewModel, private val price: Int, private val lessonId: Int) {
    suspend operator fun invoke() = model.showBuyPremiumLesson(price, lessonId)
}

/** A shelf whose items failed to load keeps what it showed; the failure is printed. */
class ShelfErrorHandler : suspend (FlowCollector<List<LibraryItem>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<LibraryItem>>, throwable: Throwable) = throwable.printStackTrace()
}

/** Each list of a shelf's items goes to the shelf's row; the opened ones are kept apart. */
class ShelfCollector(
    private val shelf: LibraryShelf,
    private val model: LibraryViewModel,
    private val label: String,
    private val reload: Boolean,
) : suspend (List<LibraryItem>) -> Unit {
    override suspend fun invoke(items: List<LibraryItem>) {
        model.shelfLessons[label] = items.filter { it.opened == true }
        model.applyShelfItems(shelf, reload, label, items)
    }
}

/** The ids of the courses that the user is in the middle of. */
data class CoursesMeta(val inProgress: List<Int>)

/** The words that the user came to know, and the cards that they made, on a day. */
data class LingQsKnownByDay(val date: String, val knownCount: Int, val newCount: Int)

/** A language's words known by day. */
data class LingQsKnownSeries(val language: String, val data: List<LingQsKnownByDay>)

/** A promo banner in the library: where it shows, the sale's type and whether it can be closed. */
data class LibraryPromo(val placement: String, val type: String?, val canClose: Boolean)

/** The library's analytics events. */
sealed class AnalyticItemEvent(val name: String, val params: Bundle) {
    sealed class ContentSelectTap(name: String, params: Bundle) : AnalyticItemEvent(name, params) {
        /** A tap on [action], labelled [label], with the course's details when a course was tapped. */
        class ActionHead(action: String, label: String, courseAnalytics: CourseCommonAnalytics? = null) :
            ContentSelectTap(action, bundleOf("label" to label).apply { courseAnalytics?.let { putAll(it.params()) } })
    }
}

/** What the analytics tell of a course: its id, title, language and level. */
class CourseCommonAnalytics(private val course: LibraryItem, private val languageCode: String?, private val date: String? = null) {
    fun params(): Bundle = bundleOf(
        "courseId" to course.id, "courseTitle" to course.title, "language" to languageCode, "level" to course.level, "date" to date,
    )
}

fun AnalyticsTracker.logEvent(event: AnalyticItemEvent) = logEvent(event.name, event.params)
