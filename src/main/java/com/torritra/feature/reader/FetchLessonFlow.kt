/*
 * Collects the repository lesson flow for the active language and lessonIdState, running
 * fetchLessonOnStart before the first item.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

internal suspend fun ReaderViewModel.fetchLessonFlow(refresh: Boolean) {
    lessonRepository.fetchLesson(
        language = preferences.activeLanguage(),
        lessonId = lessonIdState.value,
        refresh = refresh,
    ).onStart {
        fetchLessonOnStart(refresh)
    }.collectLatest {
        handleLessonResource(it)
    }
}
