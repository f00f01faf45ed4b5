package com.torritra.core.player

import com.torritra.core.download.DownloadState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

internal suspend fun PlayerControllerImpl.collectDownloadStates() {
    // A newer state cancels unfinished handling of the previous one, so only the latest progress
    // is reported.
    downloadManager.getDownloads().collectLatest { state ->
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
