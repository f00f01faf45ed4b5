/*
 * Marks a shelf as empty by storing an EmptyShelf item. Its two flags come from the tab's display
 * type and from whether this is the MyLessons shelf, and the library is rebuilt afterwards.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryShelfType

internal fun LibraryViewModel.updateShelfState(shelf: LibraryShelf) {
    val tab = shelfTabs[shelf.code]
    // A missing tab makes this flag false.
    val display = tab?.display == LibraryContentType.Lessons.value
    val sourcesDisplay = shelf.code == LibraryShelfType.MyLessons.value
    shelfItems[shelf] = LibraryAdapter.LibraryItem.EmptyShelf(display, sourcesDisplay)
    updateLibrary()
}
