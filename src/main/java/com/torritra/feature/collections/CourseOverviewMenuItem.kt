/*
 * Enumerates the seven course overview menu actions, in declared order.
 */
package com.torritra.feature.collections

enum class CourseOverviewMenuItem {
    AddToPlaylist,
    PlayCourseAudio,
    Like,
    SaveAllLessons,
    Report,
    RemoveAllLessons,
    Blacklist;
}
