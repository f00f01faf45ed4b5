/*
 * Turns a combined snapshot into adapter rows, one row per library item in input order. The
 * snapshot holds library items, counters, downloads, audio downloads, blacklisted source names and
 * blacklisted course ids. Non-content items become course rows, or course-blacklist rows when
 * their id is listed. Content items become lesson rows unless their source name is blacklisted and
 * the item is not private. Counters and downloads are matched by id with a linear search per item,
 * so the cost grows with items times list sizes. The finished list is emitted once per call.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryLessonAudioDownload
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SearchViewModel.combineItems(
    collector: FlowCollector<List<SearchAdapter.AdapterItem>>,
    values: Array<Any?>,
) {
    @Suppress("UNCHECKED_CAST")
    val libraryItems = values[0] as List<LibraryItem>
    @Suppress("UNCHECKED_CAST")
    val libraryCounters = values[1] as List<LibraryItemCounter>
    @Suppress("UNCHECKED_CAST")
    val libraryDownloads = values[2] as List<LibraryItemDownload>
    @Suppress("UNCHECKED_CAST")
    val audioDownloads = values[3] as List<LibraryLessonAudioDownload>
    @Suppress("UNCHECKED_CAST")
    val blackListCompleteKeys = values[4] as HashSet<String>
    @Suppress("UNCHECKED_CAST")
    val blackListCourseKeys = values[5] as HashSet<Int>

    // The capacity equals the input size because each item yields exactly one row.
    val items = ArrayList<SearchAdapter.AdapterItem>(libraryItems.size)
    libraryItems.forEach { item ->
        val itemId = item.id
        // Any type other than Content is handled as a course.
        if (item.type != LibraryItemType.Content.value) {
            val counter = libraryCounters.find { itemId == it.id }
            val download = libraryDownloads.find { itemId == it.id }
            // Elvis binds tighter than ==, so progress is compared with the counter's lesson count
            // or, failing that, the item's own. For example, no counter, an item lessonsCount of
            // 12 and download progress of 12 count as downloaded. With no download record the left
            // side is null.
            val isDownloaded = download?.downloadProgress == counter?.lessonsCount ?: item.lessonsCount
            // All lessons are stored locally but the course is not flagged yet
            if (isDownloaded && download != null && !download.isDownloaded) {
                // The downloaded flag is persisted for the current user as a Collection-type
                // record whenever this list is built and the condition holds.
                lessonDataSource.setDownloaded(userSession.currentUserId(), item.id, true, LibraryItemType.Collection.value)
            }
            val currentShelf = shelfState.shelf
            // A blacklisted course id yields a bare blacklist row, without counter or download
            // state.
            items += if (blackListCourseKeys.contains(itemId)) {
                SearchAdapter.AdapterItem.CourseBlacklist(item)
            } else {
                SearchAdapter.AdapterItem.Course(
                    course = item,
                    counter = counter,
                    isDownloaded = isDownloaded,
                    isDownloading = download != null && !download.isDownloaded,
                    shelfName = currentShelf.title,
                    shelfCode = currentShelf.code,
                )
            }
        } else {
            val source = item.source
            // Private lessons stay as full rows even when their source name is blacklisted.
            if (!blackListCompleteKeys.contains(source?.name) || item.isPrivate) {
                val counter = libraryCounters.find { itemId == it.id }
                val download = libraryDownloads.find { itemId == it.id }
                val audioDownload = audioDownloads.find { itemId == it.id }
                val currentShelf = shelfState.shelf
                items +=
                    SearchAdapter.AdapterItem.Lesson(
                        lesson = item,
                        counter = counter,
                        lessonDownload = download,
                        lessonDataDownload = audioDownload,
                        shelfName = currentShelf.title,
                        shelfCode = currentShelf.code,
                    )
            } else {
                // Blacklisted lessons still take a row rather than being dropped.
                items +=
                    SearchAdapter.AdapterItem.LessonBlacklist(item)
            }
        }
    }
    collector.emit(items)
}
