package clicks

import android.view.View
import com.torritra.feature.library.LibraryItemsAdapter
import libraryui.itemOf

/** [action] on the blacklisted course's card that holds the tapped view. */
class CourseBlacklistRemoveListener(private val action: Int, private val adapter: LibraryItemsAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.itemOf(view)?.let { adapter.libraryInteraction.onBlacklistAction(it, action) }
    }
}
