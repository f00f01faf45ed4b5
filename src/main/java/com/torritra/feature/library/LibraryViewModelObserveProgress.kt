/*
 * Calls reload for each value progressFlow emits, using collectLatest.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.observeProgress() {
    progressFlow.collectLatest { reload() }
}
