/*
 * Marks the track index as downloading, then starts downloading the url for the current lesson and
 * language.
 */
package com.torritra.feature.reader

import com.torritra.core.download.DownloadItem

class DownloadTrack(private val viewModel: ReaderViewModel, private val index: Int, private val url: String) {

    operator fun invoke() {
        viewModel.setDownloadingIndex(index)
        val downloadItem = DownloadItem(viewModel.userPreferences.languageCode(), viewModel.currentLessonId(), url, false)
        viewModel.downloadManager.downloadTrack(downloadItem, false)
    }
}
