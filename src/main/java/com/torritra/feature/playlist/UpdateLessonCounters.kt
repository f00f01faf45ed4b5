package com.torritra.feature.playlist

import dto.LessonDto

internal fun CollectionPlaylistViewModel.updateLessonCounters(lists: Array<List<LessonDto>?>) {
    // An empty array leaves the previous counters untouched.
    if (lists.isNotEmpty()) {
        lessonCountersState.value =
            lists
                .filterNotNull()
                .flatten()
    }
}
