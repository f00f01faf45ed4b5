/*
 * Clears or creates the translation for one locale of the current sentence after a half-second
 * wait. It then reloads the sentence so the view model shows the stored value.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.delay

internal class SentenceEditPageViewModelAddSentenceLocaleTranslation(
    private val viewModel: SentenceEditPageViewModel,
    private val locale: String,
) {
    suspend operator fun invoke() {
        delay(500)
        val translation =
            viewModel.sentence.value?.translations
                ?.find { it.key == locale }
                ?.value
        // A locale with no entry yields null, which differs from the empty string, so an empty
        // translation is written for it; an entry that is already empty causes no write or reload.
        if (translation != "") {
            viewModel.preferences.pausePlayer()
            viewModel.lessonRepository.updateTranslation(
                viewModel.lessonId,
                viewModel.sentenceIndex.value,
                locale,
                "",
            )
            viewModel.loadSentence(viewModel.sentenceIndex.value)
        }
    }
}
