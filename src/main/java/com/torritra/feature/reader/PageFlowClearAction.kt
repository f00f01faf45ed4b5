package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * Clears the fragment's selection through [ReaderPageFragment.clearSelection] on each
 * emission of the reader data source's page flow.
 */
internal class PageFlowClearAction(
    private val fragment: ReaderPageFragment,
) : FlowCollector<Unit> {
    /**
     * The emitted value carries no data; only the fact of an emission matters, so every page
     * change clears the selection.
     */
    override suspend fun emit(value: Unit) {
        fragment.clearSelection()
    }
}
