/*
 * Maps each player action from the view model onto the playback stack. Play and Pause update the
 * shared player state and usage tracking and send commands. Replay, Rewind, PausePlayback and
 * StartPlayback call the audio controller directly.
 */
package com.torritra.feature.reader

import com.torritra.feature.reader.PlayerAction
import com.torritra.core.model.language.AppUsageType
import com.torritra.core.player.PlayerCommand
import com.torritra.core.player.PlayerStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

suspend fun ReaderFragment.observePlayerActions(scope: CoroutineScope) {
    viewModel.playerActions.collectLatest { action ->
        if (action == PlayerAction.Play) {
            // Marks the player state Active before the Play command goes out.
            viewModel.playerManager.playerState().update {
                it.copy(PlayerStatus.Active)
            }
            viewModel.sendPlayerCommand(PlayerCommand.Play)
            // Play passes StartPlayback on through onPlayerAction, so starting the audio
            // controller is left to that follow-up action.
            viewModel.onPlayerAction(PlayerAction.StartPlayback)
            viewModel.startUsageTracking(AppUsageType.Reading)
        } else if (action == PlayerAction.Pause) {
            viewModel.sendPlayerCommand(PlayerCommand.Pause)
            viewModel.onPlayerAction(PlayerAction.PausePlayback)
            viewModel.stopUsageTracking(AppUsageType.Reading)
        } else if (action == PlayerAction.Replay) {
            audioController.replay()
        } else if (action == PlayerAction.Rewind) {
            // Rewind moves back by a fixed 5000, in the units seekBy uses.
            audioController.seekBy(-5000)
        } else if (action == PlayerAction.PausePlayback) {
            audioController.pause()
        } else if (action == PlayerAction.StartPlayback) {
            audioController.start()
        }
    }
}
