/*
 * Collects _flag and passes each value to applyFlag, suspending for as long as the collection
 * runs.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.observeFlag() {
    _flag.collectLatest {
        applyFlag(it)
    }
}
