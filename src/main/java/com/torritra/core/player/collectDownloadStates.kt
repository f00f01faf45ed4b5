package com.torritra.core.player

import com.torritra.core.download.DownloadState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

private suspend fun PlayerControllerImpl.collectDownloadStates() {
    // A newer state cancels unfinished handling of the previous one, so only the latest progress
    // is reported.
    downloadManager.downloadStates().collectLatest { state ->
        withContext(dispatcher) {
            // Idle is ignored deliberately; only active downloads and completion reach listeners.
            when (state) {
                is DownloadState.Idle -> {}
                is DownloadState.Downloading -> {
                    val itemId = state.mediaItem.id
                    notifyDownloadState(state.downloadedBytes, itemId, state.progress)
                }
                is DownloadState.Finished -> notifyDownloadFinished()
            }
        }
    }
}
