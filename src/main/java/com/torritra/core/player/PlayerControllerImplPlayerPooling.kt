package com.torritra.core.player

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach

/**
 * Runs until cancelled; the 1..Int.MAX_VALUE range only supplies ticks, each delayed one second
 * before updatePlayerPosition.
 */
internal suspend fun PlayerControllerImpl.playerPooling() {
    // Counter flow; every tick passes the pooling step and then triggers a player update
    (1..Int.MAX_VALUE).asSequence().asFlow()
        .onEach { delay(1_000L) }
        .collectLatest {
            updatePlayerPosition()
        }
}
