package placements

import com.torritra.core.analytics.LibraryPlacement

/** The placement that this value names; an unknown one goes to the top. */
fun String.placementOf(): LibraryPlacement = LibraryPlacement.entries.firstOrNull { it.value == this } ?: LibraryPlacement.Top
