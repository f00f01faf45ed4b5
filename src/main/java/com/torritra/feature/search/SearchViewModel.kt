package com.torritra.feature.search

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.data.LqAnalyticsValues.LikeLocation
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.BlacklistRepository
import com.torritra.core.data.repository.LessonDataSource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryLessonAudioDownload
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.library.Sort
import com.torritra.core.model.library.SortType
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.library.LibraryViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import model.CourseInfo

/** The counters of the found lessons and courses, as the library fetches them. */
typealias CounterData = LibraryItemCounter

/**
 * The search of the active language's lessons and courses: the typed query, the tab (all, lessons
 * or courses), the order and the levels narrow it; the results come page by page from the server
 * with their counters, downloads and the user's blacklist.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    val libraryRepository: LibraryRepository,
    val lessonRepository: LessonRepository,
    val blacklistRepository: BlacklistRepository,
    val downloadManager: DownloadManagerDelegate,
    val lessonDataSource: LessonDataSource,
    val userSession: UserSessionViewModelDelegate,
    val levelFilterStore: PreferenceStore,
    val searchQueryStore: UtilStore,
    val profileStore: ProfileStore,
    @ApplicationContext context: Context,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /** The pages loaded so far and whether another follows. */
    class Pagination {
        var page = 0
        var more = true

        fun hasMore() = more
    }

    /** The search's own shelf: its tabs take everything, lessons or courses. */
    val shelfState = LibraryViewModel.ShelfState(
        LibraryShelf(
            code = LibraryShelfType.Search.value,
            title = context.getString(R.string.search_title),
            tabs = listOf(
                LibraryTab(display = LibraryContentType.Mixed.value, title = context.getString(R.string.search_tab_all), apiUrl = ""),
                LibraryTab(display = LibraryContentType.Lessons.value, title = context.getString(R.string.search_tab_lessons), apiUrl = LibraryItemType.Content.value),
                LibraryTab(display = LibraryContentType.Courses.value, title = context.getString(R.string.search_tab_courses), apiUrl = LibraryItemType.Collection.value),
            ),
        ),
    )

    val searchText = MutableStateFlow(savedStateHandle.get<String>("query").orEmpty())
    val libraryTab = MutableStateFlow(shelfState.shelf.tabs.first())
    val sort = MutableStateFlow(SortType.New.sortOptions().first())
    val libraryLevels = MutableStateFlow(LearningLevel.Beginner1 to LearningLevel.Advanced2)
    val searchQueries = MutableStateFlow<Map<String, LibrarySearchQuery?>>(emptyMap())

    val itemsState = MutableStateFlow<List<LibraryItem>>(emptyList())
    /** The pages of results fetched so far, as [getLibraryItems] builds them: null when the first page found nothing. */
    val _searchState = MutableStateFlow(SearchState())
    val itemsStatus = MutableStateFlow(DataResource.Status.LOADING)
    val status get() = itemsStatus
    val isEmptyState = MutableStateFlow(false)
    val countersFlow = MutableStateFlow<List<CounterData>>(emptyList())
    val downloadsState = MutableStateFlow<List<LibraryItemDownload>>(emptyList())
    val lessonsAudioDownloads = MutableStateFlow<List<LibraryLessonAudioDownload>>(emptyList())
    val blacklistedCourses = MutableStateFlow(HashSet<Int>())
    val blacklistedSources = MutableStateFlow(HashSet<String>())

    val reloadEvents = mutableEventFlow<Unit>()
    val reloadCounter = MutableStateFlow(0)
    val pagination = Pagination()

    /** The course likes' repository, as [updateCourseLike] names it. */
    val repository get() = libraryRepository
    /** The stored search queries, which [readSavedSearchQueries] reads once a start. */
    val settingsStore get() = searchQueryStore
    val settingsUpdates = MutableStateFlow<Map<String, LibrarySearchQuery?>?>(null)

    /** An item to open ([performCollectionsAction]), and one to buy first: a lesson of another user's for sale. */
    val openCollectionsAction = mutableEventFlow<CollectionsAction>()
    val confirmCollectionsAction = mutableEventFlow<CollectionsAction>()
    /** A premium lesson: its price and the user's coins, when they are short; with the lesson's id, when they buy it. */
    val upgradeRequiredEvent = mutableEventFlow<Pair<Int, Int>>()
    val buyPremiumLessonEvent = mutableEventFlow<Triple<Int, Int, Int>>()

    private var searchJob: Job? = null
    private var countersJob: Job? = null
    private var downloadsJob: Job? = null
    private var audioDownloadsJob: Job? = null

    private val resultItems: Flow<List<SearchAdapter.AdapterItem>> = combineTransform(
        listOf<Flow<Any?>>(itemsState, countersFlow, downloadsState, lessonsAudioDownloads, blacklistedSources, blacklistedCourses),
    ) { values -> combineItems(this, values) }

    /** The screen's rows: tabs, query, filters, then the results (or their placeholders) and the empty row. */
    val items: StateFlow<List<SearchAdapter.AdapterItem>> = combineTransform(
        listOf<Flow<Any?>>(
            resultItems, libraryTab, itemsStatus.transform { emitLoadingPlaceholders(it) }, isEmptyState,
            searchQueries, libraryLevels, sort,
        ),
    ) { values -> combineFilters(this, values) }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        viewModelScope.launch {
            launch { readSavedSearchQueries(this@SearchViewModel) }
            settingsUpdates.filterNotNull().first()[searchQueryKey(userSession.currentLanguageCode)]?.sort?.let { sort.value = it }
            launch { collectSearchMap() }
            launch { refreshLibraryLevels(this@SearchViewModel) }
            launch { GetBlacklistedCoursesAction(this@SearchViewModel)() }
            launch { GetBlacklistedSourcesAction(this@SearchViewModel)() }
            launch { searchOnTabChange(this@SearchViewModel) }
            launch { searchOnTextChange(this@SearchViewModel) }
            launch { searchOnSortChange(this@SearchViewModel) }
            launch { countReloadEvents(this@SearchViewModel) }
            launch { searchOnReload(this@SearchViewModel) }
            launch { libraryLevels.collect { searchLibrary(true) } }
        }
        updateUser()
    }

    /** The key of the saved search of [language]. */
    fun searchQueryKey(language: String) = "${LibraryShelfType.Search.value}_$language"

    /** Searches again from the first page; [showLoading] shows the placeholders until it answers. */
    fun searchLibrary(showLoading: Boolean) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            if (showLoading) LibraryItemsLoadingLambda(this@SearchViewModel).emit(null)
            isEmptyState.value = false
            pagination.page = 0
            pagination.more = true
            loadPage()
        }
    }

    /** Loads the next page, when one follows and none is loading. */
    fun nextPage() {
        if (searchJob?.isActive == true || !pagination.hasMore()) return
        searchJob = viewModelScope.launch { loadPage() }
    }

    /** Searches again after the filters changed elsewhere (the level selection). */
    fun refreshSearch(forceRefresh: Boolean) {
        if (forceRefresh) reloadEvents.tryEmit(Unit)
    }

    /** Fetches the next page ([getLibraryItems]) and lists the pages fetched, or shows why it failed. */
    private suspend fun loadPage() {
        val page = pagination.page + 1
        val (low, high) = libraryLevels.value
        val levels = LearningLevel.entries.filter { it.ordinal in low.ordinal..high.ordinal }.joinToString(",") { it.serverName }
        getLibraryItems(searchText.value, libraryTab.value.apiUrl.ifEmpty { null }, levels, page - 1)
        // A newer search ended this one; a failed fetch keeps the pages as they were, still loading.
        currentCoroutineContext().ensureActive()
        if (_searchState.value.isSearchLoading) {
            itemsStatus.value = DataResource.Status.ERROR
            return
        }
        pagination.page = page
        pagination.more = lessonDataSource.hasMoreItems
        LibraryItemsResultLambda(this, page).emit(_searchState.value.lessons.orEmpty())
    }

    /**
     * The page of results from [offset] on ([FetchLibraryItemsNetworkAction]): those that hold [query], of the
     * type [collectionFilter] (null: lessons and courses) at the levels [statusFilter], in the order chosen.
     * A failed fetch gives nothing.
     */
    fun LibraryRepository.searchLessons(query: String, offset: Int, collectionFilter: String?, statusFilter: String?): Flow<List<LibraryItem>> = flow {
        lessonDataSource.libraryItems.value = null
        coroutineScope {
            with(FetchLibraryItemsNetworkAction(this@SearchViewModel, query, collectionFilter.orEmpty(), sort.value.value, userSession.currentLanguageCode, statusFilter.orEmpty(), offset / PAGE_SIZE + 1)) { invoke() }
        }
        lessonDataSource.libraryItems.value?.let { emit(it) }
    }

    fun getLibraryCounters(items: List<Pair<Int, String>>) {
        countersJob?.cancel()
        countersJob = viewModelScope.launch { LibraryCountersLambda(this@SearchViewModel, ArrayList(items)).invoke() }
    }

    fun fetchLessonsCounters(ids: List<Int>) {
        viewModelScope.launch { with(FetchLessonsCountersAction(this@SearchViewModel, ArrayList(ids))) { invoke() } }
    }

    fun fetchCoursesCounters(ids: List<Int>) {
        viewModelScope.launch { fetchCoursesCountersRequest(ArrayList(ids)) }
    }

    fun getLibraryDownloads(items: List<Pair<Int, String>>) {
        downloadsJob?.cancel()
        downloadsJob = viewModelScope.launch { LibraryDownloadsLambda(this@SearchViewModel, ArrayList(items)).invoke(this) }
    }

    fun getLessonsAudiosDownloads(ids: List<Int>) {
        audioDownloadsJob?.cancel()
        audioDownloadsJob = viewModelScope.launch { with(GetLessonsAudiosDownloadsAction(this@SearchViewModel, ArrayList(ids))) { invoke() } }
    }

    /** Hides the course from the searches (the course menu's blacklist). */
    fun blacklistCourse(courseId: Int, courseTitle: String) {
        viewModelScope.launch { blacklistCourseRequest(courseId, courseTitle) }
    }

    /** Stores the lesson and downloads its audio (a row's Download). */
    fun downloadLesson(lessonId: Int) {
        viewModelScope.launch { downloadLessonRequest(lessonId) }
    }

    /** Gives the lesson a rose (a row's like), then fetches its counter again. */
    fun likeLesson(lessonId: Int) {
        viewModelScope.launch {
            runCatching { updateLike(lessonId, LikeLocation.Search) }
            fetchLessonsCounters(listOf(lessonId))
        }
    }

    /** Saves the lesson to the user's lessons (a row's bookmark), then fetches its counter again. */
    fun saveLesson(lessonId: Int) {
        viewModelScope.launch {
            runCatching { updateSave(lessonId, true) }
            fetchLessonsCounters(listOf(lessonId))
        }
    }

    /** Opens the lesson or course, or asks to buy it first ([performCollectionsAction]). */
    fun openItem(item: LibraryItem) {
        viewModelScope.launch { performCollectionsAction(CollectionsAction(item), true) }
    }

    /** Buys the lesson for [price] coins; [onBought] runs once it is the user's. */
    fun buyLesson(lessonId: Int, price: Int, onBought: () -> Unit) {
        viewModelScope.launch { runCatching { buyLessonRequest(lessonId, price) }.onSuccess { onBought() } }
    }

    /** Stores the course's lessons and downloads their audio (a course row's download). */
    fun downloadCourse(course: LibraryItem) {
        viewModelScope.launch { runCatching { downloadCourseRequest(course.id, course.status.orEmpty()) } }
    }

    /** The lessons of the course, as [downloadCourseRequest] found them: stored, their audio downloaded. */
    suspend fun downloadCourseLessons(courseId: Int, lessons: List<CourseInfo>) = downloadCourseLessonsRequest(lessons)

    /** Deletes the audio of the course's lessons that were downloaded. */
    fun deleteCourse(courseId: Int) {
        libraryRepository.courseLessons(courseId).forEach { downloadManager.deleteTrack(it.id) }
    }

    /** Gives the course a rose, then fetches its counter again. */
    fun likeCourse(courseId: Int) {
        viewModelScope.launch {
            runCatching { updateCourseLike(courseId) }
            fetchCoursesCounters(listOf(courseId))
        }
    }

    /** Takes the course or the lessons' source off the blacklist. */
    fun removeFromBlacklist(item: SearchAdapter.AdapterItem) {
        viewModelScope.launch {
            when (item) {
                is SearchAdapter.AdapterItem.CourseBlacklist -> removeBlacklistCourse(item.course.id)
                is SearchAdapter.AdapterItem.LessonBlacklist -> item.lesson.source?.name?.let { removeBlacklistSource(it) }
                else -> Unit
            }
        }
    }

    /** The level selection changed: the search takes the saved levels and searches again. */
    fun applyLevelFilters() {
        viewModelScope.launch {
            setLanguageFilters(true)
            libraryLevels.value = searchQueryStore.searchQueries().first()[searchQueryKey(userSession.currentLanguageCode)]?.levels()
                ?: getLibraryLevels()
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

/** The search's results: [lessons] are the pages fetched, [fullRefresh] when the first page replaced them. */
data class SearchState(val isSearchLoading: Boolean = false, val lessons: List<LibraryItem>? = null, val fullRefresh: Boolean = false)

/** A search result to open: a lesson, or a course; [isLocked] for a premium lesson. */
class CollectionsAction(private val item: LibraryItem) {
    fun item() = item

    fun isLocked() = item.isLocked == "premium"
}

/** Hands each saved search map, without the languages that have none, to [applySearchQueries]. */
internal fun SearchViewModelMapper(viewModel: SearchViewModel): suspend (Map<String, LibrarySearchQuery?>) -> Unit = { queries ->
    @Suppress("UNCHECKED_CAST")
    applySearchQueries(viewModel, queries.filterValues { it != null } as Map<String, LibrarySearchQuery>)
}
