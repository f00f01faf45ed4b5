package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

/**
 * Collecting keeps the upstream flow active for as long as this coroutine runs.
 */
internal suspend fun LibraryViewModel.observeSessionState() {
  // Emitted values are not used here
  mapFlow.collectLatest { }
}
