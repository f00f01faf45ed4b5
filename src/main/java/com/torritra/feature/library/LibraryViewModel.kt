package com.torritra.feature.library

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.DownloadItem
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.download.DownloadState
import com.torritra.core.model.language.Language
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.user.Profile
import com.torritra.core.network.ApiService
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.network.result.Results
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The library of the active language: its shelves, shown a few at a time, each with the items of
 * its selected tab page by page, their counters and the courses being downloaded.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val libraryRepository: LibraryRepository,
    private val languageRepository: LanguageRepository,
    private val downloadManager: DownloadManagerDelegate,
    private val api: ApiService,
    private val userSession: UserSessionViewModelDelegate,
    profileStore: ProfileStore,
) : ViewModel() {

    /** A shelf as shown: its selected tab, the items loaded so far and whether more follow. */
    data class ShelfState(
        val shelf: LibraryShelf,
        val tab: Int = 0,
        val items: List<LibraryItem> = emptyList(),
        val page: Int = 0,
        val hasMore: Boolean = true,
    )

    val profile: StateFlow<Profile> = profileStore.profile().stateIn(viewModelScope, SharingStarted.Eagerly, Profile())

    val selectedLanguage: StateFlow<Language?> =
        languageRepository.observeActiveLanguage().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val messageCount = MutableStateFlow(0)

    /** The user's cards of the active language, as the server counts them. */
    val cardCount = MutableSharedFlow<Results<ResultVocabularyCard>>(replay = 1)

    /** The count of the user's new cards (status 0) of the active language, not studied yet. */
    val newWords = MutableStateFlow(0)

    val lessonCounters = MutableStateFlow<Map<Int, LibraryItemCounter>>(emptyMap())

    val languageDropdown = MutableStateFlow(false)

    val menuDropdown = MutableStateFlow(false)

    val libraryUiState = MutableStateFlow<LibraryUiState>(LibraryUiState.Loading)

    private val shelves = MutableStateFlow<List<ShelfState>>(emptyList())

    private val visibleShelfCount = MutableStateFlow(SHELVES_PAGE)

    /** The courses whose lessons are downloading, with the lessons still to come. */
    val downloadingCourses = MutableStateFlow<Map<Int, Set<Int>>>(emptyMap())

    private val downloadJobs = mutableMapOf<Int, Job>()

    private var downloadWorker: Job? = null

    private var language = ""

    private var loadJob: Job? = null

    private val pagesLoading = mutableSetOf<ShelfState>()

    val libraryContent: StateFlow<List<LibraryAdapter.AdapterItem>> =
        combine(shelves, visibleShelfCount, downloadingCourses) { shelves, count, downloading ->
            shelves.take(count).map { state ->
                LibraryAdapter.AdapterItem.ShelfItem(state.shelf, state.tab, state.items, downloading.keys)
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // The library follows the active language.
        viewModelScope.launch {
            userSession.currentLanguageFlow.filter { it.isNotEmpty() }.collect { if (it != language) startLoading(it) }
        }
        viewModelScope.launch { runCatching { languageRepository.load() } }
        observeDownloadWorker()
    }

    /** Loads the library of [code] in place of the one loading or shown. */
    private fun startLoading(code: String) {
        language = code
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load(code) }
        viewModelScope.launch { runCatching { api.cards(code, null, null, null, 1, 1) }.onSuccess { cardCount.emit(it) } }
        checkForUnusedWords()
    }

    private suspend fun load(code: String) {
        libraryUiState.value = LibraryUiState.Loading
        visibleShelfCount.value = SHELVES_PAGE
        try {
            shelves.value = libraryRepository.shelves(code).map { ShelfState(it) }
            // The shelves shown meanwhile (the list's end asked for more) load too.
            shelves.value.take(visibleShelfCount.value).forEach { loadPage(it.shelf.code) }
            libraryUiState.value = if (shelves.value.isEmpty()) LibraryUiState.Empty else LibraryUiState.Success
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            libraryUiState.value = LibraryUiState.Error(e.message ?: e.toString())
        }
    }

    /** Loads the next page of the shelf's selected tab and the counters of its new items. */
    private suspend fun loadPage(code: String) {
        val state = shelves.value.firstOrNull { it.shelf.code == code }?.takeIf { it.hasMore } ?: return
        val tab = state.shelf.tabs.getOrNull(state.tab) ?: return
        // One page of a shelf loads at a time; a page for a shelf since reloaded is dropped.
        if (!pagesLoading.add(state)) return
        val (items, hasMore) = try {
            libraryRepository.shelfItems(tab.apiUrl, state.page + 1, ITEMS_PAGE)
        } finally {
            pagesLoading.remove(state)
        }
        shelves.update { list ->
            list.map { if (it === state) it.copy(items = it.items + items, page = it.page + 1, hasMore = hasMore) else it }
        }
        val counters = items.groupBy { it.type }.flatMap { (type, group) -> libraryRepository.counters(language, type, group.map { it.id }) }
        lessonCounters.update { it + counters.associateBy { counter -> counter.id } }
    }

    private fun launchLoading(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            libraryUiState.value = LibraryUiState.Error(e.message ?: e.toString())
        }
    }

    fun refresh() {
        if (language.isNotEmpty()) startLoading(language)
    }

    /** The next page of items of every shown shelf that has more. */
    fun nextLibraryPage() {
        launchLoading { shelves.value.take(visibleShelfCount.value).forEach { loadPage(it.shelf.code) } }
    }

    /** The next shelves, once the list is scrolled to its end. */
    fun nextUploadPage() {
        val count = visibleShelfCount.value
        if (count >= shelves.value.size) return
        visibleShelfCount.value = count + SHELVES_PAGE
        launchLoading { shelves.value.drop(count).take(SHELVES_PAGE).forEach { if (it.page == 0) loadPage(it.shelf.code) } }
    }

    /** A shelf's failed or empty list is loaded again from its first page. */
    fun updateSections(position: Int) {
        val state = shelves.value.getOrNull(position) ?: return
        shelves.update { list -> list.map { if (it === state) ShelfState(it.shelf, it.tab) else it } }
        launchLoading { loadPage(state.shelf.code) }
    }

    /** Selects the shelf's tab ([collectionNum]) and loads its items. */
    fun updateSettings(index: Int, collectionNum: Int, setting: LibraryTab, view: View, toggle: Boolean) {
        val state = shelves.value.getOrNull(index) ?: return
        if (!toggle || state.tab == collectionNum || state.shelf.tabs.getOrNull(collectionNum) != setting) return
        shelves.update { list -> list.map { if (it === state) ShelfState(it.shelf, collectionNum) else it } }
        launchLoading { loadPage(state.shelf.code) }
    }

    fun toggleLanguageDropdown(show: Boolean) {
        languageDropdown.value = show
        if (show) menuDropdown.value = false
    }

    fun toggleMenuDropdown(show: Boolean) {
        menuDropdown.value = show
        if (show) languageDropdown.value = false
    }

    /** The language chosen in the selector ("language" in [bundle]); the library loads it. */
    fun chooseLanguage(bundle: Bundle) {
        languageDropdown.value = false
        val code = bundle.getString("language") ?: return
        if (code != language) startLoading(code)
    }

    fun updateUser() {
        viewModelScope.launch { runCatching { languageRepository.refresh() } }
    }

    /** The count of unread notifications. */
    fun checkForMessageCount() {
        if (language.isEmpty()) return
        viewModelScope.launch {
            runCatching { api.notifications(language, 1) }.onSuccess { messageCount.value = it.count }
        }
    }

    /** The count of the new cards, for the header. */
    fun checkForUnusedWords() {
        if (language.isEmpty()) return
        val code = language
        viewModelScope.launch {
            runCatching { api.cards(code, null, 0, null, 1, 1) }.onSuccess { if (code == language) newWords.value = it.count }
        }
    }

    /** Queues the audio of each of the course's lessons. */
    fun downloadCourse(courseId: Int) {
        if (courseId in downloadingCourses.value) return
        val code = language
        downloadJobs[courseId] = launchLoading {
            val lessons = libraryRepository.courseLessons(code, courseId)
            downloadingCourses.update { it + (courseId to lessons.map { lesson -> lesson.id }.toSet()) }
            lessons.forEach { downloadManager.enqueueDownload(DownloadItem(code, it.id, it.audioUrl.orEmpty(), false)) }
        }
    }

    fun cancelDownload(courseId: Int) {
        downloadJobs.remove(courseId)?.cancel()
        val lessons = downloadingCourses.value[courseId] ?: return
        downloadingCourses.update { it - courseId }
        downloadManager.cancelAllDownloadsFor(language, ArrayList(lessons))
    }

    /** Follows the downloads: a course stops downloading once all its lessons are ready. */
    fun observeDownloadWorker() {
        if (downloadWorker?.isActive == true) return
        downloadWorker = viewModelScope.launch {
            downloadManager.getDownloads().collect { state ->
                if (state is DownloadState.Downloading) {
                    downloadingCourses.update { courses ->
                        courses.mapValues { it.value - state.download.lessonId }.filterValues { it.isNotEmpty() }
                    }
                }
            }
        }
    }

    fun pauseObserveDownloadWorker() {
        downloadWorker?.cancel()
    }

    /** Opens the user's own course to add lessons to, the first of "My courses"; -1 when none. */
    fun createCustomCourse(onCreated: (Int) -> Unit) {
        val course = shelves.value.firstOrNull { it.shelf.code == MY_COURSES }?.items
            ?.firstOrNull { it.type == LibraryItemType.Collection.value && it.isPrivate }
        onCreated(course?.id ?: -1)
    }

    companion object {
        const val SHELVES_PAGE = 3
        const val ITEMS_PAGE = 4
        private const val MY_COURSES = "my_courses"
    }
}
