/*
 * Collects the view model's navigationEvents and hands each one to ReaderNavigationHandler.
 * Because it uses collectLatest, a newer event cancels the handling of an older one that is still
 * suspended.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ReaderNavigationCollector(private val fragment: ReaderFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.viewModel.navigationEvents.collectLatest(ReaderNavigationHandler(fragment)::invoke)
    }
}
