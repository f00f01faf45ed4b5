/*
 * Waits for a lesson to become readable by refetching it every ten seconds. There is no attempt
 * limit, so only cancelling the coroutine stops it early.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.LessonProcessingStatus
import com.torritra.core.model.lesson.LessonStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

// Polls the lesson until it is loaded and neither processing nor inaccessible.
internal suspend fun ReaderViewModel.updateSimplifyLesson() {
    while (lessonInfo.value == null
        || lessonInfo.value?.processingStatus == LessonProcessingStatus.AI.value
        || lessonInfo.value?.status == LessonStatus.INACESSIBLE_I.value
        || lessonInfo.value?.status == LessonStatus.INACESSIBLE.value
    ) {
        // collect() drains the fetch and discards its values; this function never sets lessonInfo
        // itself.
        lessonRepository.fetchLesson(userRepository.activeLanguage(), lessonId(), false).collect()
        delay(10_000L)
    }
}
