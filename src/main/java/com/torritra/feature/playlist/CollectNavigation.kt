/*
 * Collects navigation events and forwards playlist selections to the view model.
 */
package com.torritra.feature.playlist

import com.torritra.core.navigation.Destination
import kotlinx.coroutines.flow.collectLatest

public suspend fun collectNavigation(fragment: PlaylistFragment) {
  val collector: suspend (Destination) -> Unit = {
    if (it is Destination.SelectPlaylist) {
      val playlistId = it.playlistId
      fragment.viewModel.selectPlaylist(playlistId)
    }
  }
  fragment.viewModel.navigator.navigationEvents().collectLatest(collector)
}
