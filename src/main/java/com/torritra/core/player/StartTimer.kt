package com.torritra.core.player

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach

/**
 * Suspends about three seconds before speaking; cancelling the caller during the wait means
 * nothing is spoken.
 */
internal suspend fun TtsControllerImpl.startTimer(
    newText: String,
    newLanguage: String,
    autoPlay: Boolean
) {
    // Three one-second ticks; the text is spoken on the last one.
    listOf(0, 1, 2).asFlow()
        .onEach { startTimerDelay() }
        .collectLatest { startTimerSpeak(newText, newLanguage, autoPlay, it) }
}
