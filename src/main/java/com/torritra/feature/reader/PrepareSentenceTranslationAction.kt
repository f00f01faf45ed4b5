/*
 * Collects the sentence flow for this index and course, passing each emission to a translation
 * handler. The language is read once, and collectLatest cancels a handler call still running when
 * a newer value arrives.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal class PrepareSentenceTranslationAction(
    private val model: ReaderPageViewModel,
    private val sentenceIndex: Int,
) {
    suspend operator fun invoke() {
        val cutLanguage = model.userSession.currentLanguage()
        model.lessonRepository.getSentenceFlow(sentenceIndex, model.courseId).collectLatest(
            PrepareSentenceTranslationHandler(
                model = model,
                sentenceIndex = sentenceIndex,
                text = cutLanguage,
            )::invoke,
        )
    }
}
