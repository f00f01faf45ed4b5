/*
 * Connects the reader's player view to the view model and the audio controller, and keeps the view
 * in step with playback. Button taps become view-model actions or a direct seek. Coroutines tied
 * to the view's lifecycle collect speed, visibility and playback flows. The play button and the
 * status collector share playingHere: each state update recomputes it, and the next tap sends
 * Pause or Play from it.
 */
package com.torritra.feature.reader

import android.text.format.DateUtils
import androidx.lifecycle.lifecycleScope
import com.torritra.core.player.PlaybackPosition
import com.torritra.core.player.PlayerEvent
import com.torritra.core.player.PlayerState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** The player: plays the lesson's audio, hidden for a lesson with video only, and shows the player's status. */
internal fun ReaderFragment.joinPlayer() {
    val player = binding.playerView
    player.setupViews(analytics)
    player.setPlayerControlsListener(object : PlayerControlsListener {
        override fun onSpeedClicked() = viewModel.nextSpeed()
        override fun onBackClicked() = viewModel.onPlayerAction(PlayerAction.Rewind)
        override fun onForwardClicked() = audioController.seekBy(5000)
    })
    // False until the first combined update arrives, so a tap before then sends Play.
    var playingHere = false
    player.binding.btnPlay.setOnClickListener {
        viewModel.onPlayerAction(if (playingHere) PlayerAction.Pause else PlayerAction.Play)
    }
    viewLifecycleOwner.lifecycleScope.launch { observePlayerActions(this) }
    // The player hides for a lesson with video only, its speed as a secondary control
    viewLifecycleOwner.lifecycleScope.launch { observeHideControls(this) }
    viewLifecycleOwner.lifecycleScope.launch { observeSecondaryControls(this) }
    viewLifecycleOwner.lifecycleScope.launch {
        audioController.playerStatus.speedState.collectLatest { player.binding.btnSpeed.text = getString(R.string.player_speed, it.value.toString()) }
    }
    viewLifecycleOwner.lifecycleScope.launch {
        // Each emission of either flow pairs the latest state with the latest position;
        // collectLatest drops an unfinished update when a newer pair comes.
        combine(audioController.playerState(), audioController.playerStatus.playerState) { state, position -> state to position }
            .collectLatest { (state, position) ->
                playingHere = state.currentItem?.lessonId == viewModel.lessonId && state.playback.event == PlayerEvent.Playing
                showPlayerStatus(state, position)
            }
    }
}

/** Playing or paused at its position, or ended, while the player holds this lesson's audio. */
private fun ReaderFragment.showPlayerStatus(state: PlayerState, position: PlaybackPosition) {
    // Null when the player holds another lesson or nothing, which falls to the idle text below.
    val event = state.playback.event.takeIf { state.currentItem?.lessonId == viewModel.lessonId }
    // The position is in milliseconds: 83500 becomes 83 seconds, shown as 01:23.
    val time = DateUtils.formatElapsedTime(position.position / 1000)
    binding.playerView.binding.tvStatus.text = when (event) {
        PlayerEvent.Playing -> getString(R.string.player_status_playing, time)
        PlayerEvent.Paused -> getString(R.string.player_status_paused, time)
        PlayerEvent.Ended -> getString(R.string.player_status_ended)
        else -> getString(R.string.player_status_idle)
    }
    binding.playerView.binding.btnPlay.setText(if (event == PlayerEvent.Playing) R.string.player_pause else R.string.player_play)
}
