package com.torritra.feature.reader

/**
 * Updates the counter for a given lesson.
 * @param lessonIds The list of lesson IDs to update the counter for.
 */
internal suspend fun ReaderViewModel.updateCounterForLesson(lessonIds: List<Int>) {
    // Any exception from resolving the language or updating counters is swallowed.
    try {
        val language = userRepository.activeLanguage()
        lessonCounterRepository.updateCounters(language, lessonIds)
    } catch (e: Exception) {}
}
