/*
 * Emits a loading row while the status is LOADING, and null for any other status.
 */
package com.torritra.feature.collections

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<CollectionAdapter.Item?>.emitLoadingCourseItem(
    status: DataResource.Status,
    viewModel: CollectionViewModel
) {
    emit(
        if (status == DataResource.Status.LOADING) {
            // Only the LOADING branch clears download processing and stores LOADING, the status
            // that emitLessonItems checks before it emits an empty list.
            viewModel._downloadProcessing.value = false
            viewModel._lessonStatusFlow.value = status
            CollectionAdapter.Item.LoadingItem
        } else {
            null
        }
    )
}
