/*
 * Stores new integer audio start and end bounds for the current sentence, pausing the player first
 * and reloading the sentence afterwards.
 */
package com.torritra.feature.edit

internal class SentenceEditPageViewModelEditAudio(
    private val viewModel: SentenceEditPageViewModel,
    private val start: Int,
    private val end: Int,
) {
    suspend operator fun invoke() {
        // apply only makes the repository the receiver; the pause still runs before the update
        // inside the block.
        viewModel.lessonRepository
            .apply {
                viewModel.preferences.pausePlayer()
                updateAudio(viewModel.lessonId, viewModel.sentenceIndex.value, start, end)
            }
        viewModel.loadSentence(viewModel.sentenceIndex.value)
    }
}
