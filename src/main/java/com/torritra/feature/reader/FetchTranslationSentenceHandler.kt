/*
 * Writes the sentence translation matching the user's current language into translationState. A
 * null sentence or no match leaves it unchanged.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.LessonTranslationSentence

internal class FetchTranslationSentenceHandler(
    private val model: ReaderPageViewModel,
) {
    suspend operator fun invoke(sentence: LessonTranslationSentence?) {
        if (sentence != null) {
            sentence.translations
                .find { it.language == model.userSession.currentLanguage() }
                ?.let { model.translationState.value = it.text }
        }
    }
}
