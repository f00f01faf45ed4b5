/*
 * Rebuilds the view state every time the refresh trigger emits.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.observeRefreshTrigger() {
  refreshTrigger.collectLatest { updateViewState() }
}
