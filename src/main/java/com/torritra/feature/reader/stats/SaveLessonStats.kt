/*
 * Saves stats for this view model's lessonId alone, under the current language code.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.saveLessonStats() {
    apiService.saveLessonStats(settings.getLanguageCode(), listOf(lessonId))
}
