/*
 * Saves counters for the given lesson ids under the session language code, and exceptions are
 * printed, not rethrown.
 */
package com.torritra.feature.collections

internal suspend fun CollectionViewModel.fetchLessonCounters(lessons: ArrayList<Int>) {
    try {
        val language = sessionRepository.getLanguageCode()
        lessonDataSource.saveLessonCounters(language, lessons)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
