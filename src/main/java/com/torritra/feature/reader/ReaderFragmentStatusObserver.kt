/*
 * Mirrors the refresh status onto the loading indicator: EMPTY is ignored, and while the loading
 * status is LOADING, refresh updates change nothing, so the indicator stays shown.
 */
package com.torritra.feature.reader

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeStatus(fragment: ReaderFragment) {
    fragment.viewModel.refreshStatus.collectLatest {
        // A running load takes precedence over the refresh status
        if (it != DataResource.Status.EMPTY &&
            fragment.viewModel.loadingStatus.value != DataResource.Status.LOADING
        ) {
            fragment.showLoading(it == DataResource.Status.LOADING)
        }
    }
}
