/*
 * Stores the loaded sentence, possibly null, into the view model's observable sentence state.
 */
package com.torritra.feature.edit

import com.torritra.core.model.lesson.LessonTranslationSentence

internal class SentenceEditPageViewModelSetSentenceValue(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke(sentence: LessonTranslationSentence?) {
        viewModel.sentence.value = sentence
    }
}
