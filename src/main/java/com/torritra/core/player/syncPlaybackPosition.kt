package com.torritra.core.player

import kotlinx.coroutines.flow.update

private suspend fun PlayerControllerImpl.syncPlaybackPosition() {
    val durationMs = player.r().toInt()
    // A zero or negative duration is skipped so an unknown length never overwrites a stored one.
    if (durationMs <= 0) return

    repository.playbackPosition().update { position ->
        position.copy(
            lastKnownDurationMs = durationMs,
        )
    }
}
