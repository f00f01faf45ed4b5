/*
 * Copies the first course counter observed for the item into courseCounter, keyed by the item id
 * and the Collection type value, for as long as collection runs.
 */
package com.torritra.feature.collections

import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemType
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.getCourseCounter(item: LibraryItem) {
    lessonDataSource
        .observeCourseCounters(listOf(Pair(item.id, LibraryItemType.Collection.value)))
        .collectLatest { cl ->
            cl.firstOrNull()?.let {
                courseCounter.value = it
            }
        }
}
