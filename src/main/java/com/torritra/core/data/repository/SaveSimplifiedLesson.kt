/*
 * Stores a simplified lesson from a network result and links it to the lesson it came from,
 * setting a lock flag from the result's status fields.
 */
package com.torritra.core.data.repository

import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.entity.LessonsSimplifiedJoin
import com.torritra.core.model.lesson.LessonProcessingStatus
import com.torritra.core.model.lesson.LessonStatus
import com.torritra.core.network.result.ResultLesson
import com.torritra.core.data.mapper.toLessonEntity as toEntity

internal suspend fun saveSimplifiedLesson(
    dao: LessonDao,
    lesson: ResultLesson,
    lessonId: Int,
) {
    // The result is mapped to a lesson entity and inserted first, then the join row is written.
    dao.insertLesson(lesson.toEntity())
    // The join runs from the caller's lessonId to the result's contentId.
    dao.insertSimplifiedJoin(
        LessonsSimplifiedJoin(
            fromId = lessonId,
            toId = lesson.contentId,
            // Locked while AI processing is pending or the lesson is inaccessible
            isLocked = lesson.isLocked == LessonProcessingStatus.AI.value ||
                lesson.status == LessonStatus.INACESSIBLE_I.value ||
                lesson.status == LessonStatus.INACESSIBLE.value,
        ),
    )
}
