/*
 * Requests one page of lessons for a shelf from the network. When the call returns zero, the shelf
 * is replaced with an empty placeholder on the view model's dispatcher. Any exception is printed
 * and swallowed, so callers never see a failure.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryShelf
import kotlinx.coroutines.withContext
import query.LibraryQueries

internal suspend fun LibraryViewModel.fetchLibraryItemsNetwork(query: String?, shelf: LibraryShelf, language: String, pageToken: String?) {
    try {
        // The tab lookup may be null when no tab is registered for the shelf code.
        val q = LibraryQueries.shelfQuery(shelf, shelfTabs[shelf.code])
        val result =
            (
                lessonDataSource.fetchLessons(
                    query,
                    q,
                    language,
                    true,
                    pageToken,
                )
            )
        // A count of zero marks the shelf state on the view model's dispatcher
        if (result == 0) {
            withContext(dispatcher) {
                updateShelfState(shelf)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
