/*
 * Pauses playback, runs the repository's copyPrevious for the current lesson and index, then
 * reloads the current index to show the result.
 */
package com.torritra.feature.edit

internal class SentenceEditPageViewModelCopyPrevious(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke() {
        viewModel.preferences.pausePlayer()
        viewModel.lessonRepository.copyPrevious(viewModel.lessonId, viewModel.sentenceIndex.value)
        viewModel.loadSentence(viewModel.sentenceIndex.value)
    }
}
