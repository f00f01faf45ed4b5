/*
 * Publishes the item, its playing flag and its saved seconds (0 when none is stored) to
 * currentTrackState.
 */
package com.torritra.core.player

import kotlinx.coroutines.flow.first

internal suspend fun PlayerControllerImpl.updateTrack(item: PlayerContentItem, isPlaying: Boolean) {
    val trackSeconds = utilStore
        .observeTrackSeconds()
        .first()
        .toMutableMap()
    val duration = trackSeconds[item.lessonId] ?: 0
    playerStatus.currentTrackState.value = Triple(item, isPlaying, duration)
}
