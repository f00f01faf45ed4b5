/*
 * After a one-second pause, reloads the current lesson's stats into lessonStateFlow.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.delay

internal suspend fun ReaderViewModel.updateLessonStats() {
    delay(1_000)
    val lessonId = currentLessonId()
    lessonStateFlow.value = lessonRepository.fetchLessonStats(lessonId, userRepository.activeLanguage())
}
