/*
 * Recomputes the displayed items each time the items flow emits a value.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectItemChanges() {
    items.collectLatest {
        refreshDisplayedList()
    }
}
