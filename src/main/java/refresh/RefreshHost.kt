package refresh

import android.view.View

/** A screen that refreshes what it shows, through a message of its [view]'s queue. */
interface RefreshHost {
    val view: View
    fun refresh()
}
