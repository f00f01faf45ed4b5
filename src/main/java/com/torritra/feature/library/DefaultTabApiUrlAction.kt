/*
 * Looks up the API URL for a shelf in the map of URLs from the feed repository.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryShelf

import kotlinx.coroutines.flow.first

class DefaultTabApiUrlAction(
    private val model: LibraryViewModel,
    private val shelf: LibraryShelf
) {

    suspend operator fun invoke(): String? {
        // Uses only the first map emitted; the result is null when the shelf's slug has no entry.
        val urls = model.feedRepository.apiUrls().first()
        return urls[shelf.slug]
    }
}
