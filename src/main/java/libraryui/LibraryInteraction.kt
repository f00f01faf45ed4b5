package libraryui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.library.LibraryItemsAdapter

/** What a shelf's rows hand to the library: taps and long taps on items, blacklist cards and tabs. */
interface LibraryInteraction {
    fun onLessonClick(item: LibraryItemsAdapter.AdapterItem.Lesson)
    fun onLessonLongClick(item: LibraryItemsAdapter.AdapterItem.Lesson, view: View)
    fun onCourseClick(item: LibraryItemsAdapter.AdapterItem.Course)
    fun onCourseLongClick(item: LibraryItemsAdapter.AdapterItem.Course, view: View)

    /** [action] on a blacklisted item's card, one of the constants below. */
    fun onBlacklistAction(item: LibraryItemsAdapter.AdapterItem, action: Int)
    fun onTabClick(position: Int, view: View)
    fun isTabSelected(position: Int): Boolean

    companion object {
        // A course's card takes it off the blacklist or opens it; a lesson's takes its source off
        // the blacklist or opens the lesson.
        const val COURSE_UNHIDE = 1
        const val COURSE_OPEN = 2
        const val LESSON_UNHIDE = 2
        const val LESSON_OPEN = 3
    }
}

/** The row of [view], one of this adapter's; null once the row has left the list. */
fun LibraryItemsAdapter.itemOf(view: View): LibraryItemsAdapter.AdapterItem? {
    var parent = view.parent
    while (parent != null && parent !is RecyclerView) parent = parent.parent
    val position = (parent as? RecyclerView)?.findContainingViewHolder(view)?.bindingAdapterPosition ?: RecyclerView.NO_POSITION
    return currentList.getOrNull(position)
}
