/*
 * Updates a course's like state for the session's current language code.
 */
package com.torritra.feature.library

internal suspend fun LibraryViewModel.updateCourseLike(contentId: Int) {
    courseLikeRepository.updateCourseLike(
        contentId = contentId,
        languageCode = userSession.currentLanguageCode()
    )
}
