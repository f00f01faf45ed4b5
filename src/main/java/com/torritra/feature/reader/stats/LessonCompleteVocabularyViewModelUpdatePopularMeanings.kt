/*
 * Saves a meaning for the term under the given language and the current username, ignoring any
 * exception the save throws.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteVocabularyViewModel.updatePopularMeanings(
    languageId: String,
    term: String,
) {
    try {
        translationRepository.saveMeaning(
            languageId,
            term,
            activeSession.username(),
        )
    } catch (e: Exception) {
        // Failures are ignored
    }
}
