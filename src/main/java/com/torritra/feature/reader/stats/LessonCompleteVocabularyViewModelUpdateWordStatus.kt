/*
 * Sends a word-status change for the term with the current language, the lesson id and an empty
 * source.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteVocabularyViewModel.updateWordStatus(
    term: String,
    status: String,
) {
    wordRepository.updateWordStatus(
        languageId = activeSession.currentLanguage(),
        lessonId = lessonId.value,
        term = term,
        status = status,
        source = "",
    )
}
