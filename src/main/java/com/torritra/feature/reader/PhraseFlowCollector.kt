package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the reader data source's phrase flow and hands each emission to
 * [PhraseFlowAction].
 */
internal class PhraseFlowCollector(
    private val fragment: ReaderPageFragment,
) {
    /**
     * collectLatest cancels a running PhraseFlowAction when a newer phrase emission arrives, so a
     * stale scan never highlights.
     */
    suspend fun collect() {
        fragment.readerViewModel.dataSource.phraseFlow()
            .collectLatest(PhraseFlowAction(fragment)::emit)
    }
}
