/*
 * Turns a timer tick into speech: only the tick numbered 2 starts playback.
 */
package com.torritra.core.player

internal suspend fun TtsControllerImpl.startTimerSpeak(
    newText: String,
    newLanguage: String,
    autoPlay: Boolean,
    flowInt: Int
) {
    when (flowInt) {
        // Ticks 0 and 1 fall through silently.
        2 -> {
            localSpeak(
                text = newText,
                language = newLanguage,
                playbackSpeed = 1f,
                isPlayFromList = autoPlay
            )
        }
    }
}
