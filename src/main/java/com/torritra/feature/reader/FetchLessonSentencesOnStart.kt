/*
 * Syncs the current lesson's sentences for the active language without forcing a refresh.
 */
package com.torritra.feature.reader

internal suspend fun ReaderViewModel.preloadLessonSentences() {
    lessonRepository.syncLessonSentences(
        language = preferences.activeLanguage(),
        lessonId = currentLessonId(),
        refresh = false,
    )
}
