/*
 * Saves edited notes for the current sentence under the reserved notes key, after a 500 ms wait.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.delay

internal class SentenceEditPageViewModelEditNotes(
    private val viewModel: SentenceEditPageViewModel,
    private val notes: String,
) {
    suspend operator fun invoke() {
        // If the calling coroutine is cancelled during this wait, nothing is read or written.
        delay(500)
        val translation =
            viewModel.sentence.value?.translations
                ?.find { it.key == "notes" }
                ?.value
        // Unchanged text skips both the write and the reload; when no notes entry exists the
        // looked-up value is null, so any text, even an empty one, is written.
        if (translation != notes) {
            viewModel.preferences.pausePlayer()
            viewModel.lessonRepository.updateTranslation(
                viewModel.lessonId,
                viewModel.sentenceIndex.value,
                "notes",
                notes,
            )
            viewModel.loadSentence(viewModel.sentenceIndex.value)
        }
    }
}
