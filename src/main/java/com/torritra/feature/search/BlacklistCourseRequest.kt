/*
 * Blacklists a course for the session's current language through the blacklist repository.
 */
package com.torritra.feature.search

public suspend fun SearchViewModel.blacklistCourseRequest(
    courseId: Int,
    courseTitle: String,
) {
    val languageCode = userSession.currentLanguageCode
    blacklistRepository.blacklistCourse(languageCode, courseId)
}
