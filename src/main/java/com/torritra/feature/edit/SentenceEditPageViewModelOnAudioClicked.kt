/*
 * Plays the current sentence's audio span at normal speed after a 100 ms wait, using 0.0 for
 * missing bounds and an empty title when no sentence is loaded.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.delay

internal class SentenceEditPageViewModelOnAudioClicked(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke() {
        delay(100)
        viewModel.audioPlayer.playSentence(
            viewModel.lessonId,
            viewModel.sentence.value?.audio ?: 0.0,
            viewModel.sentence.value?.audioEnd ?: 0.0,
            speed = 1f,
            lessonTitle = null,
            sentenceTitle = viewModel.sentence.value?.text ?: "",
        )
    }
}
