/*
 * Click listeners for blacklisted library cards, each passing an item and a fixed action code to
 * the adapter's libraryInteraction.
 */
package listeners

import android.view.View
import com.torritra.feature.library.LibraryItemsAdapter

/** [action] on the blacklisted lesson's card of [holder]. */
class LessonBlacklistOpenListener(
    private val holder: LibraryItemsAdapter.ItemViewHolder.LessonBlacklistViewHolder,
    private val action: Int,
    private val adapter: LibraryItemsAdapter,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Looked up at click time; a row that is no longer bound gives NO_POSITION, so getOrNull
        // yields null and the click is ignored.
        val item = adapter.currentList.getOrNull(holder.bindingAdapterPosition) ?: return
        adapter.libraryInteraction.onBlacklistAction(item, action)
    }
}

/** [action] on the card of the blacklisted course [item]. */
class CourseBlacklistOpenListener(
    private val adapter: LibraryItemsAdapter,
    private val action: Int,
    private val item: LibraryItemsAdapter.AdapterItem.CourseBlacklist,
) : View.OnClickListener {
    /**
     * Unlike the lesson variant, the course item is fixed at construction.
     */
    override fun onClick(view: View) = adapter.libraryInteraction.onBlacklistAction(item, action)
}
