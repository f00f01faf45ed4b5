package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform

private suspend fun WordsCollector(fragment: ReaderPageFragment): Unit {
    val readerViewModel = fragment.readerViewModel()
    val pageViewModel = fragment.pageViewModel()
    val updatedWords = ReaderFlowMapper(pageViewModel.phraseSource, 1)

    // Either flow emitting triggers an update; collectLatest cancels an unfinished update when
    // newer words arrive.
    combineTransform(readerViewModel.words, updatedWords, ::WordsFlowTransform)
        .collectLatest { words -> WordsStateUpdater(fragment, words) }
}
