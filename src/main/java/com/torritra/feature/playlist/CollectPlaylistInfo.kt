/*
 * Streams playlist info into playlistInfoCollector until the calling coroutine is cancelled.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistFragment.collectPlaylistInfo() {
    viewModel.playlistInfo.collectLatest(playlistInfoCollector(this))
}
