package com.torritra.core.player

import kotlinx.coroutines.flow.first

/**
 * Stores the seek position for the item, keeping other tracks' saved positions.
 */
private suspend fun PlayerControllerImpl.seekTo(item: PlayerContentItem, position: Int) {
    val trackTime = profileRepository.observeTrackSeconds().first().toMutableMap()
    trackTime[item.id] = position
    profileRepository.saveTrackSeconds(trackTime)
}
