package shelves

import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab

/** The key that the items of the shelf's [tab] are kept under: the shelf's code and the tab's. */
fun LibraryShelf.shelfLessonsKey(tab: LibraryTab?): String = "${code}_${tab?.code.orEmpty()}"
