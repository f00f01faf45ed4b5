/*
 * Watches this collection's download entries and sets _isDownloaded by comparing how many entries
 * arrive with how many items are loaded; when they match, it reports the collection as downloaded
 * to the data source.
 */
package com.torritra.feature.collections

import com.torritra.core.model.library.LibraryItemType
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.observeDownloaded() {
    lessonDataSource.observeDownloads(listOf(libraryItem.id))
        .collectLatest { libraryDownloads ->
            _isDownloaded.value =
                libraryDownloads.map { it.isDownloaded }.size == _items.value.size
            // This runs on every emission where the counts match, so downloadCollection can be
            // called more than once.
            if (_isDownloaded.value) {
                lessonDataSource.downloadCollection(
                    languageCode = languageProvider.languageCode(),
                    libraryItemId = libraryItem.id,
                    isDownloaded = true,
                    relatedItemType = LibraryItemType.Collection.value
                )
            }
        }
}
