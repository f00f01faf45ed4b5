/*
 * Prepares a collection for offline use: it fetches the collection's library items and courses,
 * prefetches each course and queues audio downloads.
 */
package com.torritra.feature.collections

import com.torritra.core.download.DownloadItem
import com.torritra.core.model.library.LibraryItemType

internal suspend fun CollectionViewModel.downloadCourse() {
    lessonDataSource.fetchLibraryItems(
        userSession.currentLanguageCode,
        collection.id,
        false,
        LibraryItemType.Collection.value
    )
    val courses = lessonDataSource.fetchCourses(collection.id)
    courses.forEach { item ->
        val url = item.audioUrl?.takeIf { it.isNotEmpty() } ?: ""
        lessonRepository.prefetchLesson(item.id, userSession.currentLanguageCode)
        if (url.isEmpty()) {
            // Only a null URL triggers fetching course content; an empty, non-null URL downloads
            // nothing.
            if (item.audioUrl == null) {
                downloadRepository.fetchCourseContent(userSession.currentLanguageCode, item.id, false)
            }
        } else {
            downloadRepository.enqueueDownload(
                DownloadItem(
                    userSession.currentLanguageCode,
                    item.id,
                    url,
                    false
                )
            )
        }
    }
}
