package com.torritra.feature.collections

import com.torritra.core.model.library.LibraryItemCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNot

/**
 * Emits the counters only when the list is not empty.
 */
fun StateFlow<List<LibraryItemCounter>>.nonEmptyCounters(): Flow<List<LibraryItemCounter>> =
    filterNot { it.isEmpty() }
