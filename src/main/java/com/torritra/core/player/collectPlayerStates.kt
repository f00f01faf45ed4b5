package com.torritra.core.player

import com.torritra.core.model.language.AppUsageType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Observes player states and manages the polling coroutine.
 */
private suspend fun PlayerControllerImpl.collectPlayerStates() {
    repository.playerStates().collectLatest { state ->
        val isStopped = state.playback is PlaybackState.Stopped
        when {
            // Cancelling before launching keeps at most one polling coroutine alive.
            isStopped && state.type is PlayerType.Ready -> {
                pollingJob?.cancel()
                pollingJob = scope.launch(dispatcher) { playerPooling() }
            }
            // Polling stops before the end is reported, and listening usage is recorded once per
            // ended emission.
            isStopped && state.type is PlayerType.Ended -> {
                pollingJob?.cancel()
                withContext(dispatcher) { notifyPlaybackEnded() }
                usageTracker.trackUsage(AppUsageType.Listening)
            }
            else -> pollingJob?.cancel()
        }
    }
}
