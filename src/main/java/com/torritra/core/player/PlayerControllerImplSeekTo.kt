/*
 * Stores a requested position as a lesson's saved seconds, using the same read-copy-write of the
 * map.
 */
package com.torritra.core.player

import kotlinx.coroutines.flow.first

internal suspend fun PlayerControllerImpl.seekTo(item: PlayerContentItem, position: Int) {
    val trackTime = utilStore.observeTrackSeconds().first().toMutableMap()
    trackTime[item.lessonId] = position
    utilStore.saveTrackSeconds(trackTime)
}
