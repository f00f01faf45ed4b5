package query

import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import shelves.shelfLessonsKey

/** A shelf tab's items to fetch: the key they are kept under and their address. */
data class LibraryQuery(val key: String, val url: String)

object LibraryQueries {
    /** The items of the shelf's [tab], or of its first tab; a shelf without tabs has no address. */
    fun shelfQuery(shelf: LibraryShelf, tab: LibraryTab?): LibraryQuery {
        val shown = tab ?: shelf.tabs.firstOrNull()
        return LibraryQuery(shelf.shelfLessonsKey(shown), shown?.apiUrl.orEmpty())
    }
}
