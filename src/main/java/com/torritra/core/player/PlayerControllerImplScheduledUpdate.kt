package com.torritra.core.player

import kotlinx.coroutines.flow.first

/**
 * Read-modify-write of the whole map: entries for other tracks are kept, this one is overwritten.
 */
private suspend fun PlayerControllerImpl.scheduledUpdate(playerLocalItem: PlayerContentItem, playerPosition: Long) {
    val trackSeconds = profileRepository
        .observeTrackSeconds()
        .first()
        .toMutableMap()
        .apply {
            // Long position is narrowed with toInt, so values beyond Int range wrap.
            put(playerLocalItem.id, playerPosition.toInt())
        }

    profileRepository.saveTrackSeconds(trackSeconds)
}
