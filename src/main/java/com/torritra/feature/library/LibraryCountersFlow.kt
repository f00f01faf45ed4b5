/*
 * Streams repository counters for the given id and type pairs; collectLatest cancels an unfinished
 * store when newer counters arrive.
 */
package com.torritra.feature.library

import java.util.ArrayList
import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.collectLibraryCounters(key: String, items: ArrayList<Pair<Int, String>>) {
    repository.libraryCounters(items).collectLatest {
        this@collectLibraryCounters.loadLibraryCounters(key, it)
    }
}
