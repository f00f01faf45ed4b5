/*
 * Maps each status from statusFlow onto _resourceState. ERROR and LOADING replace the state with a
 * Resource holding a message string, and EMPTY leaves it unchanged.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal suspend fun LibraryViewModel.observeStatus() {
    statusFlow.collectLatest { status ->
        when (status) {
            // SUCCESS only updates the status inside an existing Success state. A Resource state
            // stays as it is until something else replaces it.
            DataResource.Status.SUCCESS ->
                _resourceState.update { state ->
                    when (state) {
                        is ResourceState.Success -> state.copy(status = status)
                        is ResourceState.Resource -> state
                    }
                }

            DataResource.Status.ERROR -> _resourceState.update { ResourceState.Resource(R.string.error_failed_data_load) }
            DataResource.Status.LOADING -> _resourceState.update { ResourceState.Resource(R.string.library_content_loading) }
            DataResource.Status.EMPTY -> Unit
        }
    }
}
