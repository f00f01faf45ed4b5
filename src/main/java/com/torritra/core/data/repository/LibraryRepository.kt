package com.torritra.core.data.repository

import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.network.ApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import javax.inject.Singleton

/** The library: shelves, courses and their lessons. Its members come with the screens that call them. */
@Singleton
class LibraryRepository @Inject constructor(private val api: ApiService, private val utilStore: UtilStore) {
    // Library screen

    suspend fun shelves(language: String): List<LibraryShelf> =
        api.shelves(language).map {
            LibraryShelf(it.pinned ?: false, it.pinnedHard ?: false, it.tabs, it.code, it.id, it.title, originalTitle = it.oTitle.orEmpty())
        }

    /** One page of a shelf tab's items, and whether another page follows. */
    suspend fun shelfItems(url: String, page: Int, pageSize: Int): Pair<List<LibraryItem>, Boolean> =
        api.shelfItems(url, page, pageSize).let { it.results.orEmpty() to (it.next != null) }

    suspend fun counters(language: String, type: String, ids: List<Int>): List<LibraryItemCounter> =
        if (ids.isEmpty()) emptyList() else api.libraryCounters(language, type, ids.joinToString(","))

    /** All the lessons of a course, page after page. */
    suspend fun courseLessons(language: String, courseId: Int): List<LibraryItem> {
        val lessons = mutableListOf<LibraryItem>()
        var page = 1
        do {
            val results = api.courseLessons(language, courseId, null, page++, 50)
            lessons += results.results.orEmpty()
        } while (results.next != null)
        return lessons
    }

    // Lesson info (issue 10): the saved search queries, by shelf type and language

    fun searchQueries(): Flow<Map<String, LibrarySearchQuery?>> = utilStore.searchQueries()

    suspend fun saveSearchQueries(searchQueries: Map<String, LibrarySearchQuery?>) = utilStore.saveSearchQueries(searchQueries)
}
