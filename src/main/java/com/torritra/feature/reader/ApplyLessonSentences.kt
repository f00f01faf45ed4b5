/*
 * Publishes the sentences and sets notesState to the texts of every non-blank "notes" translation,
 * in sentence order.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.LessonTranslationSentence

internal fun ReaderViewModel.applyLessonSentences(
    value: List<LessonTranslationSentence>,
) {
    sentencesFlow.value = value
    notesState.value = value.flatMap { sentence ->
        sentence.translations.filter { translation ->
            translation.type == "notes" && translation.text.isNotBlank()
        }
    }.map { it.text }
}
