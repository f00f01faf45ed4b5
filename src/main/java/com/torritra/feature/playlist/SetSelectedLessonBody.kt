/*
 * Selects a lesson when hasLesson accepts it; otherwise it emits the lesson id paired with resume
 * on lessonSelection.
 */
package com.torritra.feature.playlist

fun PlaylistViewModel.setSelectedLessonBody(
    byCourse: Boolean,
    lessonId: Int,
    resume: Boolean,
) {
    if (byCourse) {
        // In this branch, lessonId serves as the course id, both as the map key and in the
        // courseId match.
        lessonsByCourse[lessonId]
            ?.firstOrNull { it.courseId == lessonId }
            ?.let { lesson ->
                if (hasLesson(lesson.id)) selectLesson(lesson.id) else lessonSelection.tryEmit(lesson.id to resume)
            }
    } else {
        if (hasLesson(lessonId)) {
            lessonsState.value.firstOrNull { it.id == lessonId }?.let { selectLesson(lessonId) }
        } else {
            lessonSelection.tryEmit(lessonId to resume)
        }
    }
}
