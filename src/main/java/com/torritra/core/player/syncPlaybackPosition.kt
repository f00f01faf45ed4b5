/*
 * Copies the player's current duration into the shared player state as lastKnownDurationMs.
 */
package com.torritra.core.player

import kotlinx.coroutines.flow.update

internal suspend fun PlayerControllerImpl.syncPlaybackPosition() {
    val durationMs = player.duration.toInt()
    // A zero or negative duration leaves the stored value unchanged.
    if (durationMs <= 0) return

    playerStatus.playerState.update { position ->
        position.copy(
            lastKnownDurationMs = durationMs,
        )
    }
}
