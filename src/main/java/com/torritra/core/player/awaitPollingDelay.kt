/*
 * Suspends the calling coroutine for a fixed 500 ms pause.
 */
package com.torritra.core.player

import kotlinx.coroutines.delay

private suspend fun PlayerControllerImpl.awaitPollingDelay() {
    delay(500L)
}
