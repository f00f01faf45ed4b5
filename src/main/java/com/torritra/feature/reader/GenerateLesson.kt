/*
 * Requests generation of the current lesson in the profile's language, passing fromLesson as
 * false.
 */
package com.torritra.feature.reader

internal suspend fun ReaderViewModel.generateLesson() {
    val languageCode = profileStore.languageCode()
    val lessonId = currentLessonId()
    lessonRepository.generateLesson(
        languageCode = languageCode,
        lessonId = lessonId,
        fromLesson = false
    )
}
