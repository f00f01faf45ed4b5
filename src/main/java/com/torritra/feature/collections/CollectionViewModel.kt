package com.torritra.feature.collections

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.BlacklistRepository
import com.torritra.core.data.repository.LessonDataSource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.model.language.Language
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryLessonAudioDownload
import com.torritra.core.model.library.Sort
import com.torritra.core.network.result.Results
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

/** The active language with its settings, as the course's pieces read it. */
internal fun UserSessionViewModelDelegate.activeLanguage(): StateFlow<Language?> = activeLanguageFlow()

internal val UserSessionViewModelDelegate.userId: Int get() = currentUserId

/** How the last request of the course screen ended. */
sealed class Status {
    object Success : Status()
    data class Error(val error: Throwable) : Status()
}

/**
 * A course opened from the library: the course, and its lessons page by page in the chosen order,
 * with their counters and downloads. The files beside this one are its pieces; it holds what they
 * read, under their names, and starts them.
 */
@HiltViewModel
class CollectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val lessonRepository: LessonRepository,
    val userSession: UserSessionViewModelDelegate,
    private val downloadManager: DownloadManagerDelegate,
    val lessonDataSource: LessonDataSource,
    val blacklistRepository: BlacklistRepository,
    val courseLikeRepository: LibraryRepository,
    val profileRepository: ProfileRepository,
    val profileStore: ProfileStore,
    val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    private val courseId = CollectionFragmentArgs.fromSavedStateHandle(savedStateHandle).courseId
    private var loadJob: Job? = null
    private var downloadJob: Job? = null
    private var blacklistJob: Job? = null

    // The repositories and the session under the names that the pieces use.
    val libraryRepository: BlacklistRepository get() = blacklistRepository
    val downloadRepository: LessonDataSource get() = lessonDataSource
    val repository: LessonRepository get() = lessonRepository
    val sessionRepository: UserSessionViewModelDelegate get() = userSession
    val languageProvider: UserSessionViewModelDelegate get() = userSession
    val userSessionDelegate: UserSessionViewModelDelegate get() = userSession
    val appConfig: UserSessionViewModelDelegate get() = userSession

    internal val courseStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val lessonsStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val course = MutableStateFlow<LibraryItem?>(null)
    internal val lessons = MutableStateFlow<List<LibraryItem>>(emptyList())
    internal val lessonsFiltered = MutableStateFlow<List<LibraryItem>>(emptyList())
    internal val lessonsLoading = MutableStateFlow(true)
    internal val _lessonStatusFlow = MutableStateFlow(DataResource.Status.LOADING)
    internal val _downloadProcessing = MutableStateFlow(false)
    internal val _items: MutableStateFlow<List<LibraryItem>> get() = lessons
    val selectedItem: StateFlow<LibraryItem?> get() = course
    /** The lessons that the user picked, the first of which a save takes. */
    val selectedItems = MutableStateFlow<List<LibraryItem>>(emptyList())

    /** The course's counter; its id is the course's from the start, so the pieces read it as the course. */
    val courseCounter = MutableStateFlow(LibraryItemCounter(courseId))
    val collection: LibraryItemCounter get() = courseCounter.value
    val libraryItem: LibraryItemCounter get() = courseCounter.value
    val lessonCounters = MutableStateFlow<List<LibraryItemCounter>>(emptyList())
    val lessonDownloads = MutableStateFlow<List<LibraryItemDownload>>(emptyList())
    val audioDownloads = MutableStateFlow<List<LibraryLessonAudioDownload>>(emptyList())
    val _isDownloaded = MutableStateFlow(false)
    val _isDownloading = MutableStateFlow(false)
    /** Whether the user takes the course (it is among those they continue studying). */
    val _isContinuing = MutableStateFlow(false)
    val isBlacklisted = MutableStateFlow(false)

    val sort = MutableStateFlow(Sort.Position)
    /** The last page of lessons received, with the course's lesson count. */
    val currentItems = MutableStateFlow(Results<LibraryItem>(0, null, null))
    val status = MutableSharedFlow<Status>(extraBufferCapacity = 1)
    val events = MutableSharedFlow<MetricDescriptor>(extraBufferCapacity = 1)
    val lessonNavigationEvents: MutableSharedFlow<NavigationLesson> get() = events
    /** The course's menu and what it asks for. */
    val saveState = MutableSharedFlow<CollectionEvent>(extraBufferCapacity = 1)
    val isRefreshing = MutableStateFlow(false to false)
    val refreshCard = MutableSharedFlow<List<Int>>()
    val isExporting = MutableSharedFlow<Boolean>()
    val currentPosition = MutableSharedFlow<Parcelable>()
    val langPairInfoList = emptyList<String>()
    var tabInit = false

    // Buying: the course, a lesson for sale, and the messages about them.
    val isBuyingCourse = MutableStateFlow(false)
    val purchaseResult = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    /** A lesson's price, the user's credits and whether the session is invalid, when the credits are too few. */
    val notEnoughCredits = MutableSharedFlow<Triple<Int, Int, Boolean>>(extraBufferCapacity = 1)
    val notEnoughPointsPrompt: Flow<Triple<Int, Int, Boolean>> get() = notEnoughCredits
    /** A lesson's price, the user's credits and the lesson's id, to confirm buying it. */
    val confirmBuyLesson = MutableSharedFlow<Triple<Int, Int, Int>>(extraBufferCapacity = 1)
    val buyLessonPrompt: Flow<Triple<Int, Int, Int>> get() = confirmBuyLesson
    /** Courses whose download the user asks to stop, to confirm it. */
    val confirmationRequests = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    /** The course's lesson count, price and id, to confirm buying it. */
    val buyCourseDetails = MutableSharedFlow<Triple<Int, Int, Int>>(extraBufferCapacity = 1)
    val openLesson = FlowCollector<CollectionLesson> { events.emit(MetricDescriptor.Play(it.lesson, it.lesson.title)) }
    /** A lesson in another language than the active one: that language becomes the active one, and the lesson opens. */
    val switchLanguageLesson = FlowCollector<CollectionLesson> {
        userSession.saveProfile(userSession.observeProfile().first().copy(language = it.item.languageCode))
        openLesson.emit(it)
    }
    val snackbarMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val externalUrl = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val playlistUpdated = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    /** The lessons that the user may still open; no server here counts them. */
    val lessonsLeftCount = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    // The flashcards flag: each new page of results clears it.
    val _key = MutableStateFlow(0)
    val _flag = MutableStateFlow(false)
    val _liveData = MutableStateFlow(false)
    val resultUpdate: Flow<Results<LibraryItem>> get() = currentItems

    /** The active language; null until the profile has one. */
    val currentLocale: StateFlow<String?> = userSession.currentLanguageFlow
        .map { it.ifEmpty { null } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, userSession.currentLanguageCode.ifEmpty { null })

    internal val exceptionHandler = CoroutineExceptionHandler { _, e ->
        status.tryEmit(Status.Error(e))
        isRefreshing.value = false to false
    }

    /** A purchase that failed is told to the user. */
    internal val purchaseHandler = CoroutineExceptionHandler { _, e ->
        snackbarMessage.tryEmit(e.message ?: e.toString())
    }

    private val courseItem: Flow<CollectionAdapter.CourseItem> = combineCourseItem(
        course.filterNotNull(), courseCounter, _isDownloading, _isDownloaded, _isContinuing, flowOf(false), flowOf(false),
    )

    /** The rows of the screen: the course's header and info, the order, then the lessons. */
    val contentList: Flow<List<CollectionAdapter.Item>> = combineContentList(
        courseStatus.transform<DataResource.Status, CollectionAdapter.Item?> { emitLoadingCourseItem(it, this@CollectionViewModel) },
        lessonsStatus.transform { loadingLessonsItems(this, it) },
        // The rows show once the course is known, so that they don't move under the user's finger as it comes.
        courseItem.transform<CollectionAdapter.CourseItem, CollectionAdapter.Item?> { emitCourseHeaderItem(it) },
        courseItem.transform<CollectionAdapter.CourseItem, CollectionAdapter.Item?> { emitCourseInfoItem(it) },
        combineTransform(lessons, lessonCounters, lessonDownloads, audioDownloads) { items, counters, downloads, audio ->
            emitLessonItems(items, counters, downloads, audio, this@CollectionViewModel)
        },
        sort.transform { emitCourseFilterItem(it) },
    )

    init {
        viewModelScope.launch { observeResults() }
        viewModelScope.launch { observeKey() }
        viewModelScope.launch { observeFlag() }
    }

    /** Loads the course and the first page of its lessons again. */
    fun refresh(isUnknownCountChanged: Boolean = false) {
        val language = currentLocale.value ?: return
        isRefreshing.value = true to true
        setCourseLoading()
        viewModelScope.launch(exceptionHandler) {
            handleCourseLoaded(lessonRepository.course(language, courseId))
            if (blacklistJob == null) blacklistJob = viewModelScope.launch { getBlacklisted() }
        }
        loadLessons(0, true)
    }

    fun reloadItems() = refresh()

    fun setRefreshing(refreshing: Boolean) {
        isRefreshing.value = refreshing to refreshing
    }

    /** Loads page [page] of the lessons (from 0) after those already shown. */
    fun loadMore(page: Int) = loadLessons(page, false)

    fun setSort(sort: Sort) {
        this.sort.value = sort
        loadLessons(0, true)
    }

    fun updateUser() {
        viewModelScope.launch {
            CollectionViewModelUpdateUser(this@CollectionViewModel).invoke(this)
            refresh()
        }
    }

    /** Back from a lesson: its course's progress may have changed. */
    fun onScreenResumed() {
        if (course.value != null) refresh()
    }

    fun onItemEvent(click: CollectionAdapter.Click) {
        when (click) {
            // A lesson read goes through its price and language first.
            is CollectionAdapter.Click.Lesson -> (click.event as? MetricDescriptor.Play)?.let { play ->
                val lesson = play.item
                val course = course.value
                // A course for sale that the user hasn't taken whole is bought before its lessons open.
                if (course != null && isPremiumCourse(course, courseCounter.value)) {
                    buyCourseDetails.tryEmit(Triple(course.lessonsCount ?: 0, course.price, course.id))
                } else viewModelScope.launch {
                    val purchased = lesson.isTaken == true || lesson.id in lessonRepository.purchasedLessons().first()
                    val item = CollectionLesson.Item(lesson.id, lesson.price, userSession.currentLanguageCode)
                    navigateLesson(CollectionLesson(item, lesson, purchased), true)
                }
            } ?: events.tryEmit(click.event)
            is CollectionAdapter.Click.SortBy -> setSort(click.sort)
            // The screen opens the course's playlist.
            is CollectionAdapter.Click.Course -> Unit
        }
    }

    /** The user confirmed stopping the download of the course [courseId]. */
    fun onConfirmed(courseId: Int) {
        downloadManager.cancelAllDownloadsFor(userSession.currentLanguageCode, ArrayList(lessonDataSource.fetchCourses(courseId).map { it.id }))
        downloadJob?.cancel()
    }

    suspend fun updateSave(lessonId: Int, saved: Boolean) = CollectionViewModelUpdateLessonSave(this, lessonId, saved).invoke()

    /** Saves the first of the lessons that the user picked. */
    suspend fun updateSave() = CollectionViewModelSaveFirstSelected(this).invoke(viewModelScope)

    fun sendEvent(event: CollectionEvent) {
        saveState.tryEmit(event)
    }

    /** Opens the course's menu, with what the course allows. */
    fun openCourseMenu() {
        val item = course.value ?: return
        sendEvent(CollectionEvent.CourseMenu(item.id, item.title, item.imageUrl, true, true, true, !isBlacklisted.value))
    }

    /** A lesson added from the menu goes to a playlist chosen on the add screen, not played at once. */
    fun playlistFlag() = false

    /** Likes the course, or takes the like back, and shows its roses again. */
    suspend fun toggleLike() {
        courseLikeRepository.updateCourseLike(courseId, userSession.currentLanguageCode)
        refresh()
    }

    /** What confirming the course's report does: the course's lessons leave the user's lessons. */
    fun removeAllLessonsListener(event: CollectionEvent.CourseMenu): () -> Unit = {
        viewModelScope.launch(purchaseHandler) { updateAllLessonsSave(false) }
    }

    fun buy(courseId: Int, price: Int) {
        viewModelScope.launch(purchaseHandler) { buyCourse(courseId, price) }
    }

    fun buyLessonFor(lessonId: Int, price: Int) {
        viewModelScope.launch(purchaseHandler) { buyLesson(lessonId, price) }
    }

    /** A free account earns more lessons by moderating. */
    suspend fun shouldEarnLessons() = !userSession.isPremium()

    suspend fun getLessonCounters(ids: List<Int>) {
        courseLikeRepository.fetchCounters(ids.map { it to LibraryItemType.Content.value }).collectLatest { lessonCounters.value = it }
    }

    suspend fun getLessonDownloads() = loadLessonDownloads()

    suspend fun lessonDownloadsCollector(downloads: List<List<LibraryItemDownload>>) {
        lessonDownloads.value = downloads.flatten()
    }

    suspend fun getLessonDataDownloads() {
        lessonRepository.getLessonAudioDownloads(userSession.currentLanguageCode, lessons.value.map { it.id })
            .collectLatest { audioDownloads.value = it }
    }

    /** The course's lessons are fetched first (once), so that its downloads count whichever control downloaded them. */
    suspend fun isDownloaded() {
        runCatching { lessonDataSource.fetchLibraryItems(userSession.currentLanguageCode, courseId, false, LibraryItemType.Collection.value) }
        observeDownloaded()
    }

    suspend fun isDownloading() = observeDownloading()

    suspend fun isAddedToContinueStudying() = observeContinueStudying()

    fun refreshContinueStudying() {
        viewModelScope.launch(exceptionHandler) { lessonDataSource.refreshContinueStudying(userSession.currentLanguageCode, courseId) }
    }

    val downloadState: Flow<Pair<Boolean, Boolean>> = combine(_isDownloading, _isDownloaded) { downloading, downloaded -> downloading to downloaded }

    /** Downloads the audio of each of the course's lessons; while they download, asks to stop instead. */
    fun download() {
        if (_isDownloading.value && !_isDownloaded.value) confirmationRequests.tryEmit(courseId)
        else downloadJob = viewModelScope.launch(exceptionHandler) { downloadCourse() }
    }

    fun updateFlashcards(update: Boolean) {
        _flag.value = update
    }

    private fun loadLessons(page: Int, replace: Boolean) {
        val language = currentLocale.value ?: return
        if (replace) {
            loadJob?.cancel()
            setLessonsLoading(true)
        }
        loadJob = viewModelScope.launch(exceptionHandler) {
            val results = lessonRepository.courseLessons(language, courseId, sort.value, page + 1, PAGE_SIZE)
            currentItems.value = results
            handleLessonsLoaded(results.results.orEmpty())
            isRefreshing.value = false to false
            status.tryEmit(Status.Success)
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
