/*
 * Saves stats for the id of each value the lesson reference flow emits; collectLatest cancels a
 * save still running when a newer value arrives.
 */
package com.torritra.feature.reader.stats

import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun LessonCompleteViewModel.collectLessonInfo() {
    LessonReferenceFlow(lessonState, 1).collectLatest {
        apiService.saveLessonStats(settings.getLanguageCode(), listOf(it.id))
    }
}
