/*
 * Downloads one lesson for offline use. It looks the lesson up locally, then remotely, prefetches
 * it and queues its audio when a URL exists.
 */
package com.torritra.feature.collections

import com.torritra.core.download.DownloadItem

internal suspend fun CollectionViewModel.downloadLesson(
    lessonId: Int
) {
    // Returns without doing anything if neither source knows the lesson.
    val lessonInfo = lessonRepository.getLessonInfo(lessonId)
        ?: lessonDataSource.getLessonInfo(lessonId)
        ?: return
    val url = lessonInfo.audioUrl?.takeIf { it.isNotEmpty() } ?: ""
    lessonRepository.prefetchLesson(lessonInfo.id, userSession.currentLanguageCode)
    if (url.isEmpty()) {
        // Without a URL, course content is fetched only when no cached audio exists.
        if (lessonInfo.cachedAudio == null) {
            downloadRepository.fetchCourseContent(userSession.currentLanguageCode, lessonInfo.id, false)
        }
    } else {
        downloadRepository.enqueueDownload(
            DownloadItem(
                userSession.currentLanguageCode,
                lessonInfo.id,
                url,
                false
            )
        )
    }
}
