package runnables

import android.view.View
import com.torritra.feature.reader.ReaderProgressBar

/** A view's step after a delay: [kind] 1 settles the reader's progress bar on the page that it was last set to. */
class ViewRunnable(private val kind: Int, private val view: View) : Runnable {
    override fun run() {
        if (kind == 1) (view as ReaderProgressBar).run { setCurrentPage(progressState.value) }
    }
}
