/*
 * Keeps translationsState true while the repository reports a positive translation count for the
 * language read at the start.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LessonCompleteVocabularyViewModel.loadTranslations() {
    statsRepository.fetchTranslations(activeSession.currentLanguage())
        .collectLatest { count ->
            translationsState.value = count > 0
        }
}
