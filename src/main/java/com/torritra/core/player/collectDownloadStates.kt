package com.torritra.core.player

import com.torritra.core.download.DownloadState
import kotlinx.coroutines.withContext

internal suspend fun PlayerControllerImpl.collectDownloadStates() {
    // Each state is handled in turn: a newer one (a queued download's end) would otherwise cancel
    // the loading of the track whose file has just come.
    downloadManager.getDownloads().collect { state ->
        withContext(dispatcher) {
            // Idle is ignored deliberately; only active downloads and completion reach listeners.
            when (state) {
                is DownloadState.Idle -> {}
                is DownloadState.Finished -> notifyDownloadState(state.progress, state.download.lessonId)
                is DownloadState.Downloading -> notifyDownloadFinished(state)
            }
        }
    }
}
