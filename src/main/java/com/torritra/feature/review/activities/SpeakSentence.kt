/*
 * Plays the current sentence either as synthesized speech or as a segment of the lesson audio. It
 * returns without playing when no sentence is loaded.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.first

internal suspend fun ReviewActivitySpeakingViewModel.speakSentence() {
    val sentence = currentSentence.value ?: return
    val start = sentence.audio ?: 0.0
    val end = sentence.audioEnd ?: 0.0
    // Falls back to speech when the end time is null or truncates to zero (0.8 becomes 0), or when
    // auto-play is off. Otherwise it plays the start-to-end segment.
    if (end.toInt() == 0 || !reviewStore.autoPlayEnabledFlow().first()) {
        audioPlayer.speak(
            userSession.languageCode(),
            currentSentence.value?.text.orEmpty(),
            true,
            isSpeaking = true,
        )
    } else {
        audioPlayer.playSegment(
            lessonId = lessonId,
            segmentStart = start,
            segmentEnd = end,
            1.0f,
            null,
            textSentence = sentence.text,
        )
    }
}
