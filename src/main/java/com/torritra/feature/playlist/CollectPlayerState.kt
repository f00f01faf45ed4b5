/*
 * Streams player states into playerStateCollector; collectLatest drops stale handling when a newer
 * state arrives.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistFragment.collectPlayerState() {
    viewModel.playerController.playerState().collectLatest(playerStateCollector(this))
}
