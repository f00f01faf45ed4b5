/*
 * Stores non-empty counter lists on the IO dispatcher one at a time, since the file-level mutex is
 * shared by every view model instance.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryItemCounter
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private val libraryCountersMutex = Mutex()

internal suspend fun LibraryViewModel.loadLibraryCounters(key: String, counters: List<LibraryItemCounter>) {
    // An empty list is dropped, so earlier counters under the key stay.
    if (counters.isNotEmpty()) {
        libraryCountersMutex.withLock {
            withContext(ioDispatcher) {
                storeLibraryCounters(key, counters)
            }
        }
    }
}
