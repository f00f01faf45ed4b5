/*
 * Saves an edited translation under the given key after a 500 ms wait. It follows the same
 * compare, pause, write and reload order as the notes and sentence edits.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.delay

internal class SentenceEditPageViewModelEditSentenceTranslation(
    private val viewModel: SentenceEditPageViewModel,
    private val text: String,
    private val key: String,
) {
    suspend operator fun invoke() {
        delay(500)
        val translation =
            viewModel.sentence.value?.translations
                ?.find { it.key == key }
                ?.value
        // With the key "notes" this behaves like the notes edit; a key with no entry compares null
        // against the text, so the text is always written.
        if (translation != text) {
            viewModel.preferences.pausePlayer()
            viewModel.lessonRepository
                .updateTranslation(viewModel.lessonId, viewModel.sentenceIndex.value, key, text)
            viewModel.loadSentence(viewModel.sentenceIndex.value)
        }
    }
}
