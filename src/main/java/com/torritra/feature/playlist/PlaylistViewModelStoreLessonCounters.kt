/*
 * Flattens the counter lists into one list, for example [[a],[b,c]] becomes [a,b,c].
 */
package com.torritra.feature.playlist

import com.torritra.core.model.library.LibraryItemCounter

internal fun PlaylistViewModel.storeLessonCounters(
    counters: Array<List<LibraryItemCounter>>,
) {
    // An empty array leaves the previous counters in place.
    if (counters.isNotEmpty()) {
        lessonCounters.value = counters.toList().flatten()
    }
}
