/*
 * Names the five actions of a course menu, carrying no data.
 */
package com.torritra.core.ui.library

enum class CourseMenuItem {
    ViewCourse, AddToPlaylist, Report, Like, BlacklistCourse
}
