/*
 * Saves counters for one course under the session language code, and any exception is printed and
 * swallowed.
 */
package com.torritra.feature.collections

internal suspend fun CollectionViewModel.fetchCourseCounters(id: Int) {
    try {
        val language = sessionRepository.getLanguageCode()
        lessonDataSource.saveCourseCounters(language, listOf(id))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
