/*
 * When no lesson info is given, asks the repository to fetch it for the active language; otherwise
 * does nothing.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.library.LessonInfo

internal suspend fun nextLessonInfo(lessonInfo: LessonInfo?, viewModel: LessonCompleteViewModel, lessonId: Int) {
    if (lessonInfo == null) {
        val languageCode = viewModel.profileStore.activeLanguage()
        viewModel.lessonRepository.fetchLessonInfo(lessonId, languageCode)
    }
}
