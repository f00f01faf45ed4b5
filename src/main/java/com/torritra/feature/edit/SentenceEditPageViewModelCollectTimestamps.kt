/*
 * Forwards every playback timestamp from the audio player into the view model; collectLatest
 * cancels an unfinished update when a newer timestamp arrives.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.flow.collectLatest

internal class SentenceEditPageViewModelCollectTimestamps(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke() {
        viewModel.audioPlayer.timestamps().collectLatest {
            SentenceEditPageViewModelUpdateTimestamp(viewModel).invoke(it)
        }
    }
}
