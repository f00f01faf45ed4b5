/*
 * Builds one counter flow per batch of lesson ids and merges the flows with combineTransform
 * through emitLessonCounters. It then hands each combined array to updateLessonCounters.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform

// Requests the counters in batches of 100 lesson ids and combines the results.
internal suspend fun CollectionPlaylistViewModel.loadLessonCounters(ids: ArrayList<Int>) {
    // The last batch may be shorter: 250 ids give batches of 100, 100 and 50.
    val chunks = ids.chunked(100)
    val flows = ArrayList<Flow<List<LibraryItemCounter>>>(chunks.size)
    for (chunk in chunks) {
        val pairs = ArrayList<Pair<Int, String>>(chunk.size)
        for (id in chunk) {
            pairs.add(id to LibraryItemType.Content.value)
        }
        flows.add(lessonDataSource.fetchCounters(pairs))
    }
    // combineTransform produces nothing until every batch flow has emitted at least once.
    val combined: Flow<Array<List<LibraryItemCounter>?>> = combineTransform<List<LibraryItemCounter>?, Array<List<LibraryItemCounter>?>>(flows) { emitLessonCounters(it) }
    combined.collectLatest { counters ->
        updateLessonCounters(counters)
    }
}
