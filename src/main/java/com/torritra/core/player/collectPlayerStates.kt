/*
 * Reacts to each player control state: Playing restarts the playerPooling job, Ended stops it,
 * notifies, records listening usage and plays the next track, and any other state just stops
 * polling.
 */
package com.torritra.core.player

import com.torritra.core.model.language.AppUsageType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Observes player states and manages the polling coroutine.
 */
internal suspend fun PlayerControllerImpl.collectPlayerStates() {
    // collectLatest cancels an unfinished Ended handler when a newer state arrives.
    playerStatus.controlState.collectLatest { state ->
        when {
            state.playback.event is PlayerEvent.Playing -> {
                // Cancelling first keeps at most one polling job alive.
                pollingJob?.cancel()
                pollingJob = scope.launch(dispatcher) { playerPooling() }
            }
            state.playback.event is PlayerEvent.Ended -> {
                pollingJob?.cancel()
                withContext(dispatcher) { notifyPlaybackEnded() }
                trackUsage(AppUsageType.Listening)
                withContext(dispatcher) { playNext() }
            }
            else -> pollingJob?.cancel()
        }
    }
}
