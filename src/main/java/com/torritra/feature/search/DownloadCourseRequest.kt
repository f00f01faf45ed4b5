/*
 * Downloads a course's lessons. It fetches the course item first, then reads the lessons already
 * stored. When none are stored, it fetches them through the repository sorted by position and
 * downloads only if the fetch reports any.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.Sort

public suspend fun SearchViewModel.downloadCourseRequest(
    courseId: Int,
    privacy: String,
) {
    libraryRepository.fetchLibraryItem(userSession.languageCode(), courseId, false, LibraryItemType.Collection.value)
    val lessons = libraryRepository.courseLessons(courseId)
    if (lessons.isNotEmpty()) {
        downloadCourseLessons(courseId, lessons)
    } else {
        try {
            val lessonCount = libraryRepository.fetchCourseLessons(
                userSession.languageCode(),
                courseId,
                Sort.Position,
                if (privacy == "private" || privacy == "shared") {
                    emptyList()
                } else {
                    emptyList()
                },
            )
            // A count of zero or less skips the download.
            if (lessonCount > 0) {
                downloadCourseLessons(courseId, libraryRepository.courseLessons(courseId))
            }
        } catch (e: Exception) {
        }
    }
}
