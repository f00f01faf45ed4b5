/*
 * Mirrors the view model's dealWithWords flow onto the progress bar's paging flag and redraws it,
 * then has the view model check completed pages.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectDealWithWords(fragment: ReaderFragment) {
    fragment.viewModel.dealWithWords.collectLatest { dealWithWords ->
        fragment.binding.progressBar.run {
            // The stored paging preference applies when the flow itself reports false
            isPagingEnabled = dealWithWords || fragment.appPreferences.sharedPreferences.getBoolean(
                "pagingDealWithWords",
                false,
            )
            refresh()
        }
        val model = fragment.viewModel
        // Runs on every emission, including those where paging ends up disabled.
        model.checkCompletedPagesAndForcePage()
    }
}
