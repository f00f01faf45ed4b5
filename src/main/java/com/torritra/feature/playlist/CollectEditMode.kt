/*
 * Streams edit-mode flags into editModeCollector until the calling coroutine is cancelled.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistFragment.collectEditMode() {
    viewModel.isEditMode.collectLatest(editModeCollector(this))
}
