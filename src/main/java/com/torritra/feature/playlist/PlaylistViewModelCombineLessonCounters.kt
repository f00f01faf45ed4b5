/*
 * Joins several lesson-counter flows into one flow of their latest lists, kept in input order.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.library.LibraryItemCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

internal fun combineLessonCounters(
    countersFlows: Array<Flow<List<LibraryItemCounter>>>,
): Flow<Array<List<LibraryItemCounter>>> {
    // Nothing is emitted until every flow has produced a value.
    return combine(*countersFlows) { counters -> counters }
}
