package com.torritra.feature.settings

import com.torritra.core.download.DownloadState
import com.torritra.core.font.font
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.Pair

internal suspend fun CoroutineScope.syncDownloadState(viewModel: SettingsSelectionViewModel) {
    // collectLatest drops the handling of an older state once a newer one arrives, so only the
    // latest progress is written.
    viewModel.repository.downloadState().collectLatest { state ->
        when (state) {
            is DownloadState.Downloading -> {
                // Downloading means the file is there, so the progress is a full 100; Finished
                // carries the percent received, and Idle uses -1 so observers can tell no
                // download is active.
                viewModel.downloadProgress.value = Pair(state.font, 100)
            }

            is DownloadState.Finished -> {
                viewModel.downloadProgress.value = Pair(state.font, state.progress)
            }

            is DownloadState.Idle -> {
                viewModel.downloadProgress.value = Pair(state.font, -1)
            }
        }
    }
}
