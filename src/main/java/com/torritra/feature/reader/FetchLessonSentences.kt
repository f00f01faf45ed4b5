/*
 * Collects the current lesson's sentences after a sync in onStart; errors are only logged, and
 * each emitted list goes to applyLessonSentences.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

internal suspend fun ReaderViewModel.fetchLessonSentences() {
    // The language is read here but not passed on.
    preferences.activeLanguage()
    lessonRepository.lessonSentences(currentLessonId()).onStart {
        preloadLessonSentences()
    }.catch {
        logSentencesError(it)
    }.collectLatest {
        applyLessonSentences(it)
    }
}
