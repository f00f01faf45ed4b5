/*
 * Builds the handler that applies each player state to the playlist screen. During playback it
 * refreshes the player connection and records the current lessonId only when that id is new; every
 * state then updates the playing and shuffle flags and rebinds the player view.
 */
package com.torritra.feature.playlist

import com.torritra.core.player.PlayerEvent
import com.torritra.core.player.PlayerState

internal fun playerStateCollector(
    fragment: PlaylistFragment
): suspend (PlayerState) -> Unit = { it ->
    if (it.playback.event is PlayerEvent.Playing) {
        val card = it.currentItem
        // A missing current item is treated as lessonId 0.
        if (fragment.viewModel.isNewPlayingItem(card?.lessonId ?: 0)) {
            fragment.playerConnection.refresh()
            fragment.viewModel.setPlayingItem(card?.lessonId ?: 0)
        }
    }
    val playlistViewModel = fragment.viewModel
    val isPlaying = it.playback.event is PlayerEvent.Playing
    playlistViewModel.changePlayingState(isPlaying)
    fragment.viewModel.changeShuffleState(it.shuffleEnabled)
    fragment.binding.playerView.bind(it)
}
