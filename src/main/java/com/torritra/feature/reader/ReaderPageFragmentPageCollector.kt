/*
 * Suspending function object that collects the fragment view model's queuesByChapter flow, passing
 * each emission to a ReaderPageFragmentCollector built with the same index and fragment.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class ReaderPageFragmentPageCollector(private val index: Int, private val fragment: ReaderPageFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each new emission cancels the previous collector run.
        fragment.viewModel.queuesByChapter.collectLatest(
            ReaderPageFragmentCollector(index, fragment)
        )
    }

}
