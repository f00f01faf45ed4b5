/*
 * Replaces the current sentence text after a 500 ms wait, writing and reloading only when the text
 * differs from the loaded sentence.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.delay

internal class SentenceEditPageViewModelEditSentence(
    private val viewModel: SentenceEditPageViewModel,
    private val text: String,
) {
    suspend operator fun invoke() {
        delay(500)
        val sentence = viewModel.sentence.value?.text
        // A null loaded sentence compares unequal to any text, so the write still goes to the
        // current index.
        if (sentence != text) {
            viewModel.preferences.pausePlayer()
            viewModel.lessonRepository
                .updateSentence(viewModel.lessonId, viewModel.sentenceIndex.value, text)
            viewModel.loadSentence(viewModel.sentenceIndex.value)
        }
    }
}
