/*
 * Collects playback state, given as a triple of item, playing flag and content index, and shows
 * the current item in the player view and the adapter. It then pads the playlist list so its last
 * rows clear the player view. A null item leaves every view as it was.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.Lifecycle
import com.torritra.core.player.PlayerContentItem
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

public suspend fun collectPlayerItem(fragment: PlaylistFragment) {
  val collector: suspend (Triple<PlayerContentItem?, Boolean, Int>) -> Unit = {
    var item: PlayerContentItem? = it.component1()
    val isPlaying: Boolean = it.component2()
    val contentIndex: Int = it.component3()
    if (item != null) {
      val itemId: Int = item.lessonId
      // Matches on lessonId; match is null when no entry has that id, and null entries are skipped
      // by the safe call.
      val match = fragment.viewModel.playlistItems.value.firstOrNull { listItem ->
        listItem?.id == itemId
      }
      fragment.binding.playerView.bind(match, isPlaying, contentIndex)
      fragment.playlistAdapter.playingId = itemId
      // The padding step runs later on the view's thread, after bind, and the fragment may have
      // stopped by then.
      fragment.binding.playerView.post(Runnable {
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
          val rvPlaylist = fragment.binding.rvPlaylist
          val paddingLeft = rvPlaylist.getPaddingLeft()
          val paddingTop = rvPlaylist.getPaddingTop()
          val paddingRight = rvPlaylist.getPaddingRight()
          // Bottom padding: player view height plus 8dp
          val playerHeight = fragment.binding.playerView.height
          val context = fragment.requireContext()
          // Example: a 300 px player, with 8dp at 24 px, gives 324 px of bottom padding.
          val paddingBottom = playerHeight + ViewUtils.dpToPx(context, 8).toInt()
          rvPlaylist.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
      })
    }
  }
  fragment.viewModel.playerController.playbackState().collectLatest(collector)
}
