/*
 * Each time the fragment's view lifecycle reaches the given state, launches pageIndexTask with the
 * index and fragment, and cancels it when the lifecycle falls below that state.
 */
package com.torritra.feature.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Launches function within CoroutineScope associated to the fragment
 */
internal suspend fun ReaderPageFragment.launchReaderPageLifecycle(state: Lifecycle.State, index: Int, fragment: ReaderPageFragment) {
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
        launch {
            pageIndexTask(index, fragment)
        }
    }
}
