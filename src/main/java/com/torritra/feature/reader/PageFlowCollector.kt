package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the reader data source's page flow and hands each emission to
 * [PageFlowClearAction].
 */
internal class PageFlowCollector(
    private val fragment: ReaderPageFragment,
) {
    /**
     * collectLatest cancels an unfinished handler when a new page arrives, so only the latest
     * page's clear is guaranteed to finish.
     */
    suspend fun collect() {
        fragment.readerViewModel.dataSource.pageFlow()
            .collectLatest(PageFlowClearAction(fragment)::emit)
    }
}
