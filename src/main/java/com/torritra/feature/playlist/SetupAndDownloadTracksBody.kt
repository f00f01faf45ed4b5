/*
 * Enqueues downloads for tracks one at a time while isDownloadingAll is false, pausing a second
 * after each.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.download.DownloadItem
import com.torritra.core.player.PlayerContentItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun PlaylistViewModel.setupAndDownloadTracksBody(tracks: List<PlayerContentItem>) {
    tracks.forEach { item ->
        if (!isDownloadingAll.value) {
            viewModelScope.launch {
                // These conditions are checked when the job runs. The job belongs to
                // viewModelScope, not the caller, so cancelling the caller leaves it running.
                if (item.lessonTitle.isNotBlank() && !hasLesson(item.lessonId) && canDownload.value) {
                    downloadManager.enqueueDownload(DownloadItem(item.language, item.lessonId, item.audio, item.isDownloaded))
                }
            }
            // Requests are started one second apart
            delay(1000)
        }
    }
}
