package com.torritra.core.player

import com.torritra.core.datastore.OnEachFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Runs until cancelled; the 1..Int.MAX_VALUE range only supplies ticks, each delayed one second
 * before updatePlayerPosition.
 */
private suspend fun PlayerControllerImpl.playerPooling() {
    // Counter flow; every tick passes the pooling step and then triggers a player update
    OnEachFlow(
        { delay(1_000L) },
        (1..Int.MAX_VALUE).asSequence().asFlow()
    )
        .collectLatest {
            updatePlayerPosition()
        }
}
