/*
 * Emits library items as one list of lesson rows, joining each item to the counter, download and
 * audio download that share its id. A non-empty list also sets the lesson status to SUCCESS and
 * clears download processing.
 */
package com.torritra.feature.collections

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryLessonAudioDownload
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<CollectionAdapter.Item>>.emitLessonItems(
    items: List<LibraryItem>,
    counters: List<LibraryItemCounter>,
    downloads: List<LibraryItemDownload>,
    audioDownloads: List<LibraryLessonAudioDownload>,
    viewModel: CollectionViewModel
) {
    if (items.isNotEmpty()) {
        viewModel._lessonStatusFlow.value = DataResource.Status.SUCCESS
        viewModel._downloadProcessing.value = false
        // find takes the first entry with the same id, or null if there is none: counters only for
        // lesson b leave lesson a's counter null.
        val lessonItems = items.map { lesson ->
            CollectionAdapter.Item.LessonItem(
                item = lesson,
                counter = counters.find { c ->
                    lesson.id == c.id
                },
                download = downloads.find { c ->
                    lesson.id == c.id
                },
                audioDownload = audioDownloads.find { c ->
                    lesson.id == c.id
                }
            )
        }
        emit(lessonItems)
    } else if (viewModel._lessonStatusFlow.value == DataResource.Status.LOADING) {
        // With no items, an empty list goes out only while the status is LOADING; otherwise
        // nothing is emitted.
        emit(emptyList())
    }
}
