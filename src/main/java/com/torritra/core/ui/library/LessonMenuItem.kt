/*
 * Names the eight actions of a lesson menu, carrying no data.
 */
package com.torritra.core.ui.library

enum class LessonMenuItem {
    OpenLesson, LessonInfo, ViewCourse, Like, AddToPlaylist, Report, UpdateIsTaken, BlacklistSource
}
