/*
 * Relaunches the view-created coroutines whenever the view lifecycle reaches the given state and
 * cancels them when it falls below.
 */
package com.torritra.feature.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun ReaderFragment.repeatViewCreatedBlocks(state: Lifecycle.State, collectFragment: ReaderFragment) {
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) { launchViewCreatedBlocks(this, collectFragment) }
}
