/*
 * Emits a single filter row that carries the given sort into the adapter item flow.
 */
package com.torritra.feature.collections

import com.torritra.core.model.library.Sort
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<CollectionAdapter.Item>.emitCourseFilterItem(sort: Sort) {
    emit(CollectionAdapter.Item.FilterItem(sort))
}
