/*
 * On each reader event, builds a fresh ReaderEventsCollector and invokes it; the event value
 * itself is ignored.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

suspend fun ReaderFragment.observeReaderEvents(scope: CoroutineScope) {
    viewModel.readerEvents.collectLatest { readerEventsCollector() }
}
