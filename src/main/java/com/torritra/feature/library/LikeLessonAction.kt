/*
 * Sends a like for one lesson in the session's current language, recording where in the interface
 * the like came from.
 */
package com.torritra.feature.library

import com.torritra.core.analytics.data.LqAnalyticsValues

class LikeLessonAction(
    private val model: LibraryViewModel,
    private val lessonId: Int,
    private val location: LqAnalyticsValues.LikeLocation,
) {
    suspend operator fun invoke() {
        val language = model.userSession.languageCode()
        model.lessonRepository.likeLesson(
            language = language,
            lessonId = lessonId,
            location = location
        )
    }
}
