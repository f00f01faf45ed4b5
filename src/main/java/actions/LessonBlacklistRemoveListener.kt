package actions

import android.view.View
import com.torritra.feature.library.LibraryItemsAdapter
import libraryui.itemOf

/** [action] on the blacklisted lesson's card that holds the tapped view. */
class LessonBlacklistRemoveListener(private val action: Int, private val adapter: LibraryItemsAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.itemOf(view)?.let { adapter.libraryInteraction.onBlacklistAction(it, action) }
    }
}
