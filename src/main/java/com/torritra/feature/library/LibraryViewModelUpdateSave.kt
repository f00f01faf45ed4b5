/*
 * Sends a lesson's saved flag to the library repository, passing language key 0 when no current
 * language is loaded.
 */
package com.torritra.feature.library

suspend fun LibraryViewModel.updateSave(
    lessonId: Int,
    isSaved: Boolean,
) {
    libraryRepository.updateSaveStatus(
        userRepository.currentLanguage.value?.pk ?: 0,
        lessonId,
        isSaved,
        userRepository.currentLanguageCode,
    )
}
