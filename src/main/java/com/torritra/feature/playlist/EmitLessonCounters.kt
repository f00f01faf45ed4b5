/*
 * Passes the per-list counter array unchanged to the collecting flow.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.library.LibraryItemCounter
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Array<List<LibraryItemCounter>?>>.emitLessonCounters(
    lists: Array<List<LibraryItemCounter>?>,
) = emit(lists)
