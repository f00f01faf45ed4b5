/*
 * Resets the loading, playing and timestamp state and releases the player. It then follows the
 * repository's sentence at the given index into the view model.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest

internal class SentenceEditPageViewModelLoadSentence(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke(index: Int) {
        viewModel.isLoading.value = false
        viewModel.isPlaying.value = false
        viewModel.audioTimestamp.value = 0L
        viewModel.audioPlayer.release()
        // The index is treated as one-based here, so index 1 reads the repository's position 0;
        // errors are printed and end the stream.
        viewModel.lessonRepository.getSentenceAt(viewModel.lessonId, index - 1)
            .catch { with(SentenceEditPageViewModelCatchLogger()) { invoke(it) } }
            .collectLatest { SentenceEditPageViewModelSetSentenceValue(viewModel).invoke(it) }
    }
}
