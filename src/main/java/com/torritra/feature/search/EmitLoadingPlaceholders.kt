/*
 * Emits three loading placeholder items while a search is loading, and an empty list for any other
 * status.
 */
package com.torritra.feature.search

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

public suspend fun FlowCollector<List<SearchAdapter.AdapterItem>>.emitLoadingPlaceholders(
    searchStatus: DataResource.Status,
) {
    emit(
        if (searchStatus == DataResource.Status.LOADING) {
            List(3) { SearchAdapter.AdapterItem.LessonLoadingItem }
        } else {
            emptyList()
        },
    )
}
