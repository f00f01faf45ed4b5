/*
 * Forwards each loading status to observeLoadingStatusItem, and a newer status cancels any
 * unfinished handling.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.observeLoadingStatus() {
    viewModel().loadingStatus.collectLatest {
        observeLoadingStatusItem(it)
    }
}
