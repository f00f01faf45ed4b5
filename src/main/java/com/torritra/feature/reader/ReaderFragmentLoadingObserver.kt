/*
 * Shows the fragment's loading indicator exactly while the view model's loading status is LOADING,
 * and hides it for any other status.
 */
package com.torritra.feature.reader

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeLoading(fragment: ReaderFragment) {
    fragment.viewModel.loadingStatus.collectLatest {
        fragment.showLoading(it == DataResource.Status.LOADING)
    }
}
