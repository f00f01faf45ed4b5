package com.torritra.core.ui

/** The screen a lesson's info sheet is opened from; the sheet hides the section of that screen. */
enum class LessonInfoSource {
    Lesson,
    Course,
    CoursePlaylist,
}
