/*
 * Passes every selected page except -1 to ReaderPageSelectedHandler. If a newer page arrives while
 * a handler call is still suspended, that call is cancelled.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

class ReaderEventsCollector(private val fragment: ReaderFragment) {
    suspend operator fun invoke() {
        ReaderFilterNotFlow(fragment.viewModel.selectedPage).collectLatest(ReaderPageSelectedHandler(fragment)::invoke)
    }
}
