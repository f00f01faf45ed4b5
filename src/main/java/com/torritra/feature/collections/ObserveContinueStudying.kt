/*
 * Mirrors the data source's continue-studying flag for this collection into _isContinuing whenever
 * it changes.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.observeContinueStudying() {
    lessonDataSource.isAddedToContinueStudying(libraryItem.id)
        .collectLatest { _isContinuing.value = it }
}
