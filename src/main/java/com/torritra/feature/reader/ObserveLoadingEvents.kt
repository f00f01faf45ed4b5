/*
 * Hands each loading event from the view model to one ReaderFragmentLoadingHandler built with 2.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

suspend fun observeLoadingEvents(fragment: ReaderFragment) {
    val model = fragment.readerViewModel()
    model.loadingEvents.collectLatest(ReaderFragmentLoadingHandler(2))
}
