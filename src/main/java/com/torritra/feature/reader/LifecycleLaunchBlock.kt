package com.torritra.feature.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Restarts the reader's view work each time the view lifecycle reaches the given state
internal suspend fun repeatOnViewLifecycle(
    fragment: ReaderFragment,
    state: Lifecycle.State,
    owner: ReaderFragment
) {
    // repeatOnLifecycle cancels the block when the view drops below the state and reruns it on
    // return, so the work is repeated on every such return.
    fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
        runViewLifecycleWork(owner)
    }
}
