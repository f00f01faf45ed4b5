/*
 * Keeps _isDownloading true only while the collection has a download entry that isn't yet marked
 * downloaded.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.observeDownloading() {
    lessonDataSource.observeDownloadingItems(listOf(libraryItem.id))
        .collectLatest { libraryDownloads ->
            val download = libraryDownloads.firstOrNull { it.id == libraryItem.id }
            // A missing entry and a finished one both give false.
            _isDownloading.value = download != null && !download.isDownloaded
        }
}
