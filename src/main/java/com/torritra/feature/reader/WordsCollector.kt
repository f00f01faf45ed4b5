/*
 * Passes the reader's word map to WordsStateUpdater again whenever either the map or the wrapped
 * phraseData flow emits.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform

internal suspend fun WordsCollector(fragment: ReaderPageFragment): Unit {
    val readerViewModel = fragment.readerViewModel
    val pageViewModel = fragment.pageViewModel()
    val updatedWords = FlowWrapper(pageViewModel.phraseData, 1)

    // The transform drops the phrase value, so a phrase change only triggers a refresh.
    combineTransform(readerViewModel.words, updatedWords, ::WordsFlowTransform)
        .collectLatest { words -> WordsStateUpdater(fragment, words) }
}
