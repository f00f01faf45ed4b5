/*
 * Records the current user's like on a course, tagged with where the like came from.
 */
package com.torritra.feature.search

import com.torritra.core.analytics.data.LqAnalyticsValues.LikeLocation

internal suspend fun SearchViewModel.updateLike(
    courseId: Int,
    location: LikeLocation,
) {
    val userId = userSession.currentUserId()
    lessonRepository.updateLike(userId, courseId, location)
}
