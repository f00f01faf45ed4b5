/*
 * Blacklists a course through the library repository for the active language and user; the
 * language id falls back to 0 when no language is active.
 */
package com.torritra.feature.collections

internal suspend fun CollectionViewModel.blacklistCourse(
    courseId: String
) {
    val selectedLanguageId = userSession.activeLanguage.value?.pk ?: 0
    libraryRepository.blacklistCourse(
        selectedLanguageId,
        appConfig.userId,
        userSession.currentLanguageCode,
        courseId
    )
}
