/*
 * Replaces shelfSet with each non-empty shelves emission, prepares it, loads the first
 * visibleShelfCount shelves and reports success.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNot

internal suspend fun LibraryViewModel.observeShelvesFilter() {
  shelves.filterNot { it.isEmpty() }.collectLatest {
    shelfSet.clear()
    shelfSet.addAll(it)
    prepareShelves(shelfSet)
    // The flag is read before it is cleared below, so only the first batch after a language reset
    // loads with it set to true.
    val optimize1stTab = isFirstLoad.value
    shelfSet.take(visibleShelfCount.value).forEach { shelf -> loadShelf(shelf, optimize1stTab) }
    loadingStatus.value = DataResource.Status.SUCCESS
    isFirstLoad.value = false
  }
}
