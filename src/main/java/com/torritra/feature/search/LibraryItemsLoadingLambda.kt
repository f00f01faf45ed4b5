/*
 * Sets the items status to loading on every emission, whatever the emitted value is.
 */
package com.torritra.feature.search

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryItemsLoadingLambda(private val vm: SearchViewModel) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        vm.itemsStatus.value = DataResource.Status.LOADING
    }
}
