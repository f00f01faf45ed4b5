/*
 * Each resultUpdate emission bumps _key, which observeKey then reacts to.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.observeResults() {
    resultUpdate.collectLatest {
        incrementCount()
    }
}
