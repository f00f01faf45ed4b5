/*
 * Passes each status emission to the collector statusCollector builds for this fragment.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeStatus() {
    viewModel.status.collectLatest(statusCollector(this))
}
