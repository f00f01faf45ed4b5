package com.torritra.feature.search

import com.torritra.core.download.DownloadItem

public suspend fun SearchViewModel.downloadLessonRequest(
    lessonId: Int,
) {
    // The local lesson info is preferred; the remote fetch runs only when it is missing, and
    // nothing happens if both are null.
    val lesson = lessonRepository.lessonInfo(lessonId) ?: libraryRepository.fetchLessonInfo(lessonId)
    lesson?.let {
        // Missing audio is passed as "" rather than null to DownloadItem.
        val lessonAudio = if (lesson.audioUrl.isNullOrEmpty().not()) {
            lesson.audioUrl ?: ""
        } else {
            ""
        }
        lessonRepository.loadLesson(it.id, userSession.username())
        downloadManager.startDownload(
            DownloadItem(
                userSession.username(),
                it.id,
                lessonAudio,
                false,
            ),
            false,
        )
    }
}
