/*
 * Downloads each lesson in the list in turn. Every lesson is loaded first. A lesson with an audio
 * URL has its audio queued; otherwise its text is downloaded, but only when nothing is cached.
 */
package com.torritra.feature.search

import com.torritra.core.download.DownloadItem
import model.CourseInfo

public suspend fun SearchViewModel.downloadCourseLessonsRequest(lessons: List<CourseInfo>) {
    lessons.forEach { lesson ->
        val lessonAudio = if (lesson.audioUrl.isNullOrEmpty().not()) lesson.audioUrl ?: "" else ""
        lessonRepository.loadLesson(lesson.id, userSession.languageCode())
        if (lessonAudio.isEmpty()) {
            if (lesson.cachedContent == null) {
                downloadManager.downloadLesson(userSession.languageCode(), lesson.id, false)
            }
        } else {
            downloadManager.enqueueDownload(
                DownloadItem(
                    userSession.languageCode(),
                    lesson.id,
                    lessonAudio,
                    false,
                ),
            )
        }
    }
}
