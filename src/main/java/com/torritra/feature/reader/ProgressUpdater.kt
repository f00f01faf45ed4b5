/*
 * Applies a progress value to the reader's progress bar by storing it in progressState, setting it
 * on the bar, and posting a ViewRunnable after the bar's postDelay.
 */
package com.torritra.feature.reader

import runnables.ViewRunnable

internal class ProgressUpdater(
    private val fragment: ReaderFragment
) {
    suspend operator fun invoke(progress: Int){
        val readerProgressBar: ReaderProgressBar =
            fragment.binding.progressBar
        // Only non-negative values are applied to the bar
        if (progress >= 0) {
            readerProgressBar.progressState.value = progress
            readerProgressBar.setProgress(progress)
            // Each accepted call posts its own runnable, so rapid updates queue one runnable
            // apiece.
            readerProgressBar.postDelayed(ViewRunnable(1, readerProgressBar), readerProgressBar.postDelay)
        }
    }
}
