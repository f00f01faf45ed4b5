/*
 * Records a shelf's selected tab in the saved shelf-to-tab map, keeping other shelves' entries.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryShelf
import kotlinx.coroutines.flow.first

internal suspend fun LibraryViewModel.selectTabFor(shelf: LibraryShelf, tabIndex: Int) {
    appPreferences.selectedShelfTabs().first().let { currentMap ->
        val newMap = currentMap.toMutableMap()
        // tabIndex must be a valid index into shelf.tabs.
        newMap[shelf.code] = shelf.tabs[tabIndex].code
        appPreferences.saveSelectedShelfTabs(newMap)
    }
}
