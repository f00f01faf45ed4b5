/*
 * Emits placeholder rows while lessons load: three Loading items for LOADING status, and an empty
 * list for any other status.
 */
package com.torritra.feature.collections

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun CollectionViewModel.loadingLessonsItems(
    collector: FlowCollector<List<CollectionAdapter.Item>>,
    status: DataResource.Status
) {
    collector.emit(
        value = if (status == DataResource.Status.LOADING) {
            // The lessonsLoading flag is cleared as soon as the placeholders are shown.
            lessonsLoading.value = false
            List(3) { CollectionAdapter.Item.Loading }
        } else {
            emptyList()
        }
    )
}
