/*
 * Removes a course from the blacklist for the current session language.
 */
package com.torritra.feature.search

suspend fun SearchViewModel.removeBlacklistCourse(courseId: Int) {
    blacklistRepository.removeBlacklistedCourse(
        userSession.currentLanguageCode,
        courseId,
    )
}
