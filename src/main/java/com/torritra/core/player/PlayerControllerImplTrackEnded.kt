/*
 * Resets a finished track's saved seconds to zero in the stored map, keyed by track id.
 */
package com.torritra.core.player

import kotlinx.coroutines.flow.first

internal suspend fun PlayerControllerImpl.trackEnded(trackId: Int) {
    val trackTime = utilStore.observeTrackSeconds().first().toMutableMap()
    trackTime[trackId] = 0
    utilStore.saveTrackSeconds(trackTime)
}
