/*
 * Pauses playback, runs the repository's startPlusThree on the current lesson and index, then
 * reloads the sentence to pick up the change.
 */
package com.torritra.feature.edit

internal class SentenceEditPageViewModelStartPlusThree(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke() {
        viewModel.preferences.pausePlayer()
        viewModel.lessonRepository
            .startPlusThree(viewModel.lessonId, viewModel.sentenceIndex.value)
        viewModel.loadSentence(viewModel.sentenceIndex.value)
    }
}
