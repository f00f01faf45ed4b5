package tabs

import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryShelf

/** A tab of a shelf as the library's header shows it; [libraryTab] is the tab's code. */
data class LibraryTabItem(
    val title: String,
    val shelf: LibraryShelf,
    val contentType: LibraryContentType,
    val level: Int,
    val isSelected: Boolean,
    val position: Int,
    val libraryTab: String,
)
