package com.torritra.feature.vocabulary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Suspends for as long as the flow runs; collectLatest cancels handling of an edit when a newer
 * one arrives.
 */
internal suspend fun CoroutineScope.collectTokenEdits(fragment: VocabularyFragment) {
    // Token edits are collected, but nothing is done with them here
    fragment.viewModel.tokenEditFlow.collectLatest { _ ->
    }
}
