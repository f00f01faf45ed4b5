/*
 * Wraps a lesson and an optional simplified lesson list into a pair without changing either.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonsSimplified

internal suspend fun lessonTo(
    newLesson: Lesson,
    lessons: LessonsSimplified?
): Pair<Lesson, LessonsSimplified?> {
    return Pair(newLesson, lessons)
}
