/*
 * Downloads one lesson's track. The lesson info comes from the repository or is fetched when
 * missing, and nothing happens if neither gives a lesson.
 */
package com.torritra.feature.search

import com.torritra.core.download.DownloadItem

public suspend fun SearchViewModel.downloadLessonRequest(
    lessonId: Int,
) {
    val lesson = lessonRepository.lessonInfo(lessonId) ?: lessonRepository.fetchLessonInfo(lessonId, userSession.languageCode())
    lesson?.let {
        // An empty string is passed on when the lesson has no audio URL.
        val lessonAudio = if (lesson.audioUrl.isNullOrEmpty().not()) {
            lesson.audioUrl ?: ""
        } else {
            ""
        }
        lessonRepository.loadLesson(it.id, userSession.languageCode())
        downloadManager.downloadTrack(
            DownloadItem(
                userSession.languageCode(),
                it.id,
                lessonAudio,
                false,
            ),
            false,
        )
    }
}
