/*
 * Saves or unsaves a lesson for the current user in the active language, sending language id 0
 * when none is active.
 */
package com.torritra.feature.search

internal suspend fun SearchViewModel.updateSave(
    courseId: Int,
    isSaved: Boolean,
) {
    val currentLanguageId = userSession.activeLanguageFlow().value?.pk ?: 0
    val userId = userSession.currentUserId()
    lessonRepository.updateSave(
        languageId = currentLanguageId,
        lessonId = courseId,
        isSaved = isSaved,
        userId = userId,
    )
}
