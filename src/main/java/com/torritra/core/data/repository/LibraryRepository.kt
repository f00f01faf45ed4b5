package com.torritra.core.data.repository

import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.Sort
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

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

    // Search (issue 11)

    /** The counters fetched so far, by item id and type. */
    private val counterCache = MutableStateFlow<Map<Pair<Int, String>, LibraryItemCounter>>(emptyMap())

    /** One page of the [language]'s lessons and courses that hold [query], of [type] (null: both) at [levels]. */
    suspend fun search(
        language: String,
        query: String,
        type: String?,
        levels: List<String>,
        sort: Sort,
        page: Int,
        pageSize: Int,
    ): Pair<List<LibraryItem>, Boolean> =
        api.search(language, query, type, levels.joinToString(","), sort.value, page, pageSize)
            .let { it.results.orEmpty() to (it.next != null) }

    suspend fun fetchLessonsCounters(language: String, ids: List<Int>) = fetchCounters(language, LibraryItemType.Content.value, ids)

    suspend fun fetchCoursesCounters(language: String, ids: List<Int>) = fetchCounters(language, LibraryItemType.Collection.value, ids)

    private suspend fun fetchCounters(language: String, type: String, ids: List<Int>) {
        val fetched = counters(language, type, ids)
        counterCache.update { cache -> cache + fetched.associateBy { it.id to type } }
    }

    /** The fetched counters of [items] (id and type), and each change of them. */
    fun fetchCounters(items: List<Pair<Int, String>>): Flow<List<LibraryItemCounter>> =
        counterCache.map { cache -> items.mapNotNull { cache[it] } }

    // Lesson info (issue 10): the saved search queries, by shelf type and language

    fun searchQueries(): Flow<Map<String, LibrarySearchQuery?>> = utilStore.searchQueries()

    suspend fun saveSearchQueries(searchQueries: Map<String, LibrarySearchQuery?>) = utilStore.saveSearchQueries(searchQueries)
}
