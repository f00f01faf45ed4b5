/*
 * Mirrors the audio player's UI state into the view model's playing flag, and suspends for as long
 * as that state flow keeps emitting.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.flow.collectLatest

internal class SentenceEditPageViewModelCollectSentenceStream(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke() {
        viewModel.audioPlayer.uiState.collectLatest {
            SentenceEditPageViewModelUpdateImageState(viewModel).invoke(it)
        }
    }
}
