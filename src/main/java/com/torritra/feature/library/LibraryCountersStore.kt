/*
 * Replaces any counters held under the key, then calls refreshShelves.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryItemCounter

internal fun LibraryViewModel.storeLibraryCounters(key: String, counters: List<LibraryItemCounter>) {
    libraryCounters[key] = counters
    refreshShelves()
}
