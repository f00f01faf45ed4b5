/*
 * Shows the current playlist's name as the title and tells the view model of each change, while a
 * second function feeds repository updates into onPlaylistChanged.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

public suspend fun collectPlaylist(fragment: PlaylistFragment) {
  val collector: suspend (Playlist?) -> Unit = { playlist: Playlist? ->
    var text: String? = playlist?.name
    if ((text != null && !text.isEmpty())) {
      fragment.binding.tvTitle.setText(playlist?.name)
    }
    fragment.viewModel.onPlaylistChanged()
  }
  fragment.viewModel.currentPlaylist.collectLatest(collector)
}

internal suspend fun CoroutineScope.collectPlaylist(model: PlaylistViewModel)
= model.repository.observePlaylist().collectLatest { onPlaylistChanged(model, it) }
