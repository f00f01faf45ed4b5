/*
 * Sends a playback position for the current sentence to the repository as a fraction, pausing the
 * player first and reloading the sentence afterwards.
 */
package com.torritra.feature.edit

internal class SentenceEditPageViewModelSetAudioTimestamp(
    private val viewModel: SentenceEditPageViewModel,
    private val percentage: Int,
    private val playbackDuration: Int,
) {
    suspend operator fun invoke() {
        viewModel.lessonRepository.run {
            viewModel.preferences.pausePlayer()
            // Dividing by 100.0 keeps the fraction: 25 becomes 0.25, whereas integer division
            // would give 0.
            setAudioTimestamp(
                viewModel.lessonId,
                viewModel.sentenceIndex.value,
                percentage / 100.0,
                playbackDuration,
            )
        }
        viewModel.loadSentence(viewModel.sentenceIndex.value)
    }
}
