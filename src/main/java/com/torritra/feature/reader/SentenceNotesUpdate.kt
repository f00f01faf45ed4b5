/*
 * Publishes the sentence's "notes" translation text as the translation state.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.LessonTranslationSentence

internal suspend fun ReaderPageViewModel.applySentenceNotes(
    sentence: LessonTranslationSentence?
) {
    // A null sentence keeps the previous text, while a sentence without notes clears it.
    sentence ?: return
    _translationState.value = sentence.translations.firstOrNull { it.key == "notes" }?.text ?: ""
}
