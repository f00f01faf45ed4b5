package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.Sort
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestLessonUpdateSave
import com.torritra.core.network.requests.RequestShelfPinUpdate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import query.LibraryQuery
import kotlinx.coroutines.flow.update
import model.CourseInfo

/** The library: shelves, courses and their lessons. Its members come with the screens that call them. */
/** The size of a page of a shelf's items. */
const val SHELF_PAGE = 4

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

    // Course downloads from the search: the lessons of each course fetched for download

    private val downloadLessons = MutableStateFlow<Map<Int, List<CourseInfo>>>(emptyMap())

    /** The lessons of [courseId] that [fetchCourseLessons] fetched; none before. */
    fun courseLessons(courseId: Int): List<CourseInfo> = downloadLessons.value[courseId].orEmpty()

    /** Fetches the lessons of [courseId] in [sort]'s order, page after page, and keeps them; gives their count. [tags] narrows none. */
    suspend fun fetchCourseLessons(language: String, courseId: Int, sort: Sort, tags: List<String>): Int {
        val lessons = mutableListOf<CourseInfo>()
        var page = 1
        do {
            val results = api.courseLessons(language, courseId, sort.value, page++, 50)
            lessons += results.results.orEmpty().map { CourseInfo(it.id, it.audioUrl, null) }
        } while (results.next != null)
        downloadLessons.update { it + (courseId to lessons) }
        return lessons.size
    }

    /** The vocabulary filters' name of [fetchCourseLessons]. */
    suspend fun fetchLessons(language: String, contentId: Int, sort: Sort, tags: List<String>) = fetchCourseLessons(language, contentId, sort, tags)

    /** The library's item of [id] as its fetched pages hold it; null when none does. */
    fun observeLibraryItem(id: Int): Flow<LibraryItem?> = itemPages.map { shelves -> shelves.values.flatten().flatten().firstOrNull { it.id == id } }

    /** Fetches the item's counter again, unless [cached] and one is kept. */
    suspend fun fetchLibraryItem(language: String, id: Int, cached: Boolean, type: String) {
        if (!cached || counterCache.value[id to type] == null) fetchCounters(language, type, listOf(id))
    }

    // The library's pieces: the shelves of each language and the pages of each shelf
    // tab's items, kept as fetched; the pieces fetch into them and collect them.

    private val shelvesFetched = MutableStateFlow<Map<String, List<LibraryShelf>>>(emptyMap())
    private val itemPages = MutableStateFlow<Map<String, List<List<LibraryItem>>>>(emptyMap())
    private val morePages = mutableMapOf<String, Boolean>()

    /**
     * The shelves of [languageCode] as fetched last, and each change. The server gives the same
     * shelves at every level, so [levels] narrows none of them.
     */
    fun getShelves(languageCode: String, levels: List<String>?): Flow<List<LibraryShelf>> =
        shelvesFetched.map { it[languageCode].orEmpty() }.distinctUntilChanged()

    /** Fetches the shelves of [languageCode] again. */
    suspend fun updateShelves(languageCode: String, levels: List<String>?) {
        val fetched = shelves(languageCode)
        shelvesFetched.update { it + (languageCode to fetched) }
    }

    /** The address of each shelf's first tab, by the shelf's slug. */
    fun apiUrls(): Flow<Map<String, String>> = shelvesFetched.map { languages ->
        languages.values.flatten().filter { it.tabs.isNotEmpty() }.associate { it.slug to it.tabs.first().apiUrl }
    }

    /** Pins the shelf of [slug] at the top of the library, or unpins it, and fetches the shelves again. */
    suspend fun updatePinned(languageCode: String, slug: String) {
        api.pinShelf(languageCode, RequestShelfPinUpdate(slug)).orThrow()
        updateShelves(languageCode, null)
    }

    /** The items fetched under [key], up to [maxPages] pages, once the first page is there, and each change. */
    fun libraryItemsFlow(languageCode: String, maxPages: Int, key: String, query: String): Flow<List<LibraryItem>> =
        itemPages.mapNotNull { it[key] }.map { pages -> pages.take(maxPages).flatten() }.distinctUntilChanged()

    /**
     * Fetches a page of the items of [shelfQuery]: the first page when [pageToken] is null (it
     * replaces those kept), else the page after [pageToken]'s. Gives the count fetched.
     */
    suspend fun fetchLessons(query: String?, shelfQuery: LibraryQuery, language: String, keep: Boolean, pageToken: String?): Int {
        val page = pageToken?.toInt()?.plus(1) ?: 1
        val (items, more) = shelfItems(shelfQuery.url, page, SHELF_PAGE)
        morePages[shelfQuery.key] = more
        if (keep) {
            itemPages.update { pages ->
                pages + (shelfQuery.key to (if (page == 1) emptyList() else pages[shelfQuery.key].orEmpty()) + listOf(items))
            }
        }
        return items.size
    }

    /** Fetches the first page of the items at [url], kept under [key]. */
    suspend fun fetchLessons(language: String, key: String, query: String, keep: Boolean, url: String): Int =
        fetchLessons(query, LibraryQuery(key, url), language, keep, null)

    /** The token of the page after those fetched under [key]; null when none follows. */
    fun nextPageToken(key: String): String? =
        itemPages.value[key]?.size?.takeIf { morePages[key] == true }?.toString()

    /** The fetched counters of [items] (id and type), and each change of them. */
    fun libraryCounters(items: ArrayList<Pair<Int, String>>): Flow<List<LibraryItemCounter>> = fetchCounters(items)

    suspend fun updateContentCounters(languageCode: String, items: ArrayList<LibraryItem>) =
        fetchLessonsCounters(languageCode, items.map { it.id })

    suspend fun updateCollectionCounters(languageCode: String, items: ArrayList<LibraryItem>) =
        fetchCoursesCounters(languageCode, items.map { it.id })

    /** Adds the lesson to the user's lessons, or takes it out unless [isSaved]. */
    suspend fun updateSaveStatus(languageId: Int, lessonId: Int, isSaved: Boolean, languageCode: String) {
        if (isSaved) api.saveLesson(languageCode, RequestLessonUpdateSave().apply { this.lessonId = lessonId }).orThrow()
        else api.unsaveLesson(languageCode, RequestLessonUpdateSave().apply { this.lessonId = lessonId }).orThrow()
    }

    suspend fun updateCourseLike(contentId: Int, languageCode: String) {
        api.likeCourse(languageCode, contentId).orThrow()
    }

    // Search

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

    /** The counters of [contentIds] (id and type), as [fetchCounters] follows them. */
    fun observeCounters(contentIds: List<Pair<Int, String>>): Flow<List<LibraryItemCounter>> = fetchCounters(contentIds)

    suspend fun updateCounters(language: String, lessonIds: List<Int>) = fetchLessonsCounters(language, lessonIds)

    // Lesson info: the saved search queries, by shelf type and language

    fun searchQueries(): Flow<Map<String, LibrarySearchQuery?>> = utilStore.searchQueries()

    suspend fun saveSearchQueries(searchQueries: Map<String, LibrarySearchQuery?>) = utilStore.saveSearchQueries(searchQueries)
}
