/*
 * Renders the pages while the view lifecycle is at least the given state. collectLatest cancels an
 * unfinished render when newer pages arrive.
 */
package com.torritra.feature.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.repeatCollectPages(state: Lifecycle.State, collectFragment: ReaderFragment) {
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
        collectFragment.viewModel.pages.collectLatest { viewCreatedPage(collectFragment, it) }
    }
}
