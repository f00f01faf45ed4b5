/*
 * Defines three plain constants, Lesson, Playlist and CoursePlaylist, with no fields or methods
 * beyond their names and order.
 */
package com.torritra.core.player

enum class PlayingFrom {
    Lesson, Playlist, CoursePlaylist,
}
