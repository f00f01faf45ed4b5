package com.torritra.feature.search

/**
 * Gives the course a rose, in the active language.
 */
internal suspend fun SearchViewModel.updateCourseLike(courseId: Int) {
    repository.updateCourseLike(courseId, userSession.currentLanguageCode)
}
