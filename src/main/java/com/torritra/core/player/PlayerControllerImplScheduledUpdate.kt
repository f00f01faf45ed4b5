/*
 * Saves a lesson's playback position: reads the stored seconds map once, overwrites that lesson's
 * entry and writes the whole map back.
 */
package com.torritra.core.player

import kotlinx.coroutines.flow.first

internal suspend fun PlayerControllerImpl.scheduledUpdate(playerLocalItem: PlayerContentItem, playerPosition: Long) {
    val trackSeconds = utilStore
        .observeTrackSeconds()
        .first()
        .toMutableMap()
        .apply {
            put(playerLocalItem.lessonId, playerPosition.toInt())
        }

    utilStore.saveTrackSeconds(trackSeconds)
}
