package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.download.DownloadItem
import com.torritra.core.player.PlayerContentItem
import kotlinx.coroutines.launch

// Starts a download for every track with audio that is not known yet, one after another.
internal suspend fun CollectionPlaylistViewModel.resetAndSetupTracks(tracks: List<PlayerContentItem>) {
    for (item in tracks) {
        // Tracks with a blank audio URL or an already known track identifier are skipped.
        if (item.audio.isBlank() || hasLesson(item.lessonId)) {
            continue
        }
        // join waits for each download start before moving to the next track, so downloads start
        // in track order.
        viewModelScope.launch {
            val downloadItem = DownloadItem(
                item.language,
                item.lessonId,
                item.audio,
                item.isDownloaded,
            )
            downloadManager.enqueueDownload(downloadItem)
        }.join()
    }
}
