package com.torritra.feature.playlist

import com.torritra.core.download.DownloadItem
import kotlinx.coroutines.delay

internal suspend fun PlaylistViewModel.downloadAllBody() {
    isDownloadingAll.value = true
    setDisableDownloadsPlaylist(false)
    val items = playlistItems.value
    for (playlistItem in items) {
        // Items with a blank url are skipped, and the loop stops queuing once isDownloadingAll
        // goes false, so clearing it mid-run cancels the remaining items.
        if (playlistItem.url.isNotBlank() && isDownloadingAll.value) {
            downloadManager.enqueueDownload(
                DownloadItem(
                    authRepository.activeLanguage(),
                    playlistItem.id,
                    playlistItem.url,
                    playlistItem.isLocal,
                ),
            )
            lessonRepository.saveLesson(authRepository.activeLanguage(), playlistItem.id)
            // Waits one second between queued downloads.
            delay(1000)
        }
    }
}
