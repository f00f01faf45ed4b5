/*
 * Recomputes the displayed items each time the filters flow emits a value.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectFilterChanges() {
    filters.collectLatest {
        refreshDisplayedList()
    }
}
