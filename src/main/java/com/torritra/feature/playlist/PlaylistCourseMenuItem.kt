/*
 * Lists the two actions a playlist course menu can offer.
 */
package com.torritra.feature.playlist

enum class PlaylistCourseMenuItem {
    RemovePlaylist,
    OpenCourse,
}
