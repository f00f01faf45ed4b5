/*
 * Streams library items for one shelf label, passing errors to ShelfErrorHandler and each emission
 * to ShelfCollector along with the shelf and the reload flag.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryShelfType
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest

class LibraryItemsForShelfLoader(
    private val model: LibraryViewModel,
    private val label: String,
    private val shelf: LibraryShelf,
    private val reload: Boolean
) {
    suspend fun load() {
        // Labels containing the mini stories shelf value allow 60 pages; every other label allows
        // 18.
        val maxPages = if (label.contains(LibraryShelfType.MiniStories.value)) {
            60
        } else {
            18
        }
        model.libraryRepository.libraryItemsFlow(model.userSession.languageCode(), maxPages, label, "")
            .catch(ShelfErrorHandler())
            .collectLatest(ShelfCollector(shelf, model, label, reload))
    }
}
