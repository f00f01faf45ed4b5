/*
 * Builds a shelf's adapter entry from its items: either a loaded shelf with the current favorite
 * and completed ids, or an empty shelf naming the content type to suggest. For a non-empty shelf
 * it requests counters from the network on refresh and collects stored counters under the key,
 * which come back through loadLibraryCounters. Both paths end in refreshShelves.
 */
package com.torritra.feature.library

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import extensions.launchWithLogging
import kotlinx.coroutines.launch

internal fun LibraryViewModel.applyShelfItems(
    shelf: LibraryShelf,
    refresh: Boolean,
    key: String,
    items: List<LibraryItem>,
) {
    if (items.isNotEmpty()) {
        // Favorite and completed ids are a snapshot of their current values, and viewed content
        // starts empty.
        shelfItems[shelf] =
            LibraryAdapter.Item.ShelfItems(
                shelf = shelf,
                items =
                    LibraryAdapter.ShelfContent.Loaded(
                        items = items,
                        viewedContent = emptyList(),
                        favoriteIds = favoriteIds.value,
                        completedIds = completedIds.value,
                    ),
            )

        // Ids are split by type, so items typed Content, Collection, Content give two content ids
        // and one collection id, each sent in its own request.
        val contentIds = items.filter { it.type == LibraryItemType.Content.value }.map { it.id }
        if (refresh) {
            viewModelScope.launch(networkDispatcher) {
                this@applyShelfItems.networkLibraryCounters(
                    LibraryItemType.Content.value,
                    ArrayList(contentIds),
                )
            }
        }

        val collectionIds = items.filter { it.type == LibraryItemType.Collection.value }.map { it.id }
        if (refresh) {
            viewModelScope.launch(networkDispatcher) {
                this@applyShelfItems.networkLibraryCounters(
                    LibraryItemType.Collection.value,
                    ArrayList(collectionIds),
                )
            }
        }

        // Every item of either type goes into the counter query, not only the refreshed ones.
        val pairs = items.map { Pair(it.id, it.type) }
        viewModelScope.launchWithLogging(
            errorHandler,
            networkDispatcher,
            "libraryCounters $key",
        ) {
            this@applyShelfItems.collectLibraryCounters(
                key,
                ArrayList(pairs),
            )
        }
    } else {
        // An empty shelf shows the content types that could fill it
        val tab = tabs[shelf.tab]
        // A tab shown as Courses suggests courses, while a missing tab or any other display falls
        // back to lessons.
        if (tab?.display == LibraryContentType.Courses.value) {
            shelfItems[shelf] =
                LibraryAdapter.Item.ShelfEmpty(
                    shelf = shelf,
                    items = LibraryAdapter.ShelfContent.Empty(arrayListOf(LibraryContentType.Courses)),
                )
        } else {
            shelfItems[shelf] =
                LibraryAdapter.Item.ShelfEmpty(
                    shelf = shelf,
                    items = LibraryAdapter.ShelfContent.Empty(arrayListOf(LibraryContentType.Lessons)),
                )
        }
    }
    this@applyShelfItems.refreshShelves()
}
