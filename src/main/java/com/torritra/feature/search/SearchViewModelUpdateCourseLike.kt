package com.torritra.feature.search

/**
 * Toggles a course like for the current user.
 */
internal suspend fun SearchViewModel.updateCourseLike(courseId: Int) {
    val userId = userSession.currentUserId()
    repository.updateCourseLike(courseId, userId)
}
