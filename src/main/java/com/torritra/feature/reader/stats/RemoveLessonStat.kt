/*
 * Removes the stat for this view model's lessonId under the current language code.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.removeLessonStat() {
    lessonRepository.removeLessonStat(lessonId, settings.getLanguageCode())
}
