package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Checks the current token every 500 ms and updates it on the main thread.
internal suspend fun CoroutineScope.TokenPoller(fragment: ReaderPageFragment): Unit {
    // isActive check each iteration
    while (isActive) {
        // The first check happens only after the first delay.
        delay(500L)
        // The token is read and the model updated on the main thread, while the wait runs
        // elsewhere.
        withContext(Dispatchers.Main) {
            TokenUpdater(fragment)
        }
    }
}
