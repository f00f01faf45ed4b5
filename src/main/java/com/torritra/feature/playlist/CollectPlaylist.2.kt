package com.torritra.feature.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * collectLatest cancels an unfinished onPlaylistChanged when a newer playlist arrives.
 */
internal suspend fun CoroutineScope.collectPlaylist(model: PlaylistViewModel)
= model.repository.observePlaylist().collectLatest { onPlaylistChanged(model, it) }
