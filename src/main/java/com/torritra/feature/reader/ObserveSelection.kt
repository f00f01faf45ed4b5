/*
 * Each selected-index emission dispatches an EditNote action; the emitted index value itself is
 * ignored.
 */
package com.torritra.feature.reader

import actions.ReaderActionIntent
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeSelection() {
    viewModel.selectedIndex.collectLatest {
        viewModel.onAction(ReaderActionIntent.EditNote)
    }
}
