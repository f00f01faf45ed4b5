package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each emitted list, together with [index], to [ReaderViewModel.setTokenList].
 */
internal class HighlightListAction(
    private val fragment: ReaderPageFragment,
    private val index: Int,
) : FlowCollector<List<Any?>> {
    /**
     * The index ties each list to one page's slot; every emission replaces that slot's list
     * wholesale.
     */
    override suspend fun emit(value: List<Any?>) {
        fragment.readerViewModel.setTokenList(index, value)
    }
}
