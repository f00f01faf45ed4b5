/*
 * Streams popular meanings for a term to the worker; language and username are read once, and each
 * new result cancels the worker's unfinished run.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LessonCompleteVocabularyViewModel.fetchPopularMeanings(term: String) {
    val languageId = activeSession.currentLanguage()
    val username = activeSession.username()
    translationRepository.popularMeanings(languageId, term, username).collectLatest { result ->
        fetchPopularMeaningsWorker(term, result)
    }
}
