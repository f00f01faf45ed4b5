package com.torritra.feature.library

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] each time the view lifecycle reaches at least [Lifecycle.State.RESUMED] and
 * cancels it when the lifecycle drops below that state. Returns once the lifecycle is
 * [Lifecycle.State.DESTROYED].
 */
suspend fun LibraryFragment.collectWhileResumed(block: suspend CoroutineScope.() -> Unit) {
    // Uses the view lifecycle, not the fragment's, so collection stops when the view is destroyed
    // even if the fragment instance survives on the back stack.
    viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.RESUMED,
        block,
    )
}
