package com.torritra.feature.reader

/**
 * Updates the isTaken status of a lesson.
 * @param lessonId The ID of the lesson to update.
 */
internal suspend fun ReaderViewModel.updateIsTaken(lessonId: Int) {
    // Always marks the lesson as taken; never clears the flag.
    lessonRepository.setLessonTaken(lessonId, true)
}
