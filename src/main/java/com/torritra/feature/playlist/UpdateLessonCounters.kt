/*
 * Flattens the counter lists into one list, skipping null slots.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.library.LibraryItemCounter

internal fun CollectionPlaylistViewModel.updateLessonCounters(lists: Array<out List<LibraryItemCounter>?>) {
    // An empty array keeps the current counters, while an array of only nulls gives an empty list.
    if (lists.isNotEmpty()) {
        lessonCountersState.value =
            lists
                .filterNotNull()
                .flatten()
    }
}
