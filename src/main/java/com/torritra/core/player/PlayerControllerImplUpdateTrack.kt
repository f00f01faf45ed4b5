package com.torritra.core.player

import kotlinx.coroutines.flow.first

/**
 * Publishes the item with its saved seconds, defaulting to 0 when none are stored.
 */
private suspend fun PlayerControllerImpl.updateTrack(item: PlayerContentItem, isPlaying: Boolean) {
    val trackSeconds = profileRepository
        .observeTrackSeconds()
        .first()
        .toMutableMap()
    val duration = trackSeconds[item.id] ?: 0
    playerStatus.currentTrackState.value = Triple(item, isPlaying, duration)
}
