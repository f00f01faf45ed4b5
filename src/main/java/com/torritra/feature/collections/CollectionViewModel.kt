package com.torritra.feature.collections

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.download.DownloadItem
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.Sort
import com.torritra.core.network.result.Results
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** How the last request of the course screen ended. */
sealed class Status {
    object Success : Status()
    data class Error(val error: Throwable) : Status()
}

/** A course opened from the library: the course, and its lessons page by page in the chosen order. */
@HiltViewModel
class CollectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val lessonRepository: LessonRepository,
    private val downloadManager: DownloadManagerDelegate,
    private val userSession: UserSessionViewModelDelegate,
) : ViewModel() {
    private val courseId = CollectionFragmentArgs.fromSavedStateHandle(savedStateHandle).courseId
    private var loadJob: Job? = null

    internal val courseStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val lessonsStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val course = MutableStateFlow<LibraryItem?>(null)
    internal val lessons = MutableStateFlow<List<LibraryItem>>(emptyList())
    internal val lessonsFiltered = MutableStateFlow<List<LibraryItem>>(emptyList())
    internal val lessonsLoading = MutableStateFlow(true)
    internal val _lessonStatusFlow = MutableStateFlow(DataResource.Status.LOADING)
    internal val _downloadProcessing = MutableStateFlow(false)

    val sort = MutableStateFlow(Sort.Position)
    /** The last page of lessons received, with the course's lesson count. */
    val currentItems = MutableStateFlow(Results<LibraryItem>(0, null, null))
    val status = MutableSharedFlow<Status>(extraBufferCapacity = 1)
    val events = MutableSharedFlow<LessonEvent>(extraBufferCapacity = 1)
    val isRefreshing = MutableStateFlow(false to false)
    val refreshCard = MutableSharedFlow<List<Int>>()
    val isExporting = MutableSharedFlow<Boolean>()
    val currentPosition = MutableSharedFlow<Parcelable>()
    val langPairInfoList = emptyList<String>()
    var tabInit = false

    /** The active language; null until the profile has one. */
    val currentLocale: StateFlow<String?> = userSession.currentLanguageFlow
        .map { it.ifEmpty { null } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, userSession.currentLanguageCode.ifEmpty { null })

    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        status.tryEmit(Status.Error(e))
        isRefreshing.value = false to false
    }

    /** The rows of the screen: the course's header and info, the order, then the lessons. */
    val contentList: Flow<List<CollectionAdapter.Item>> =
        combine(course, courseStatus, sort, lessons, lessonsStatus) { course, courseStatus, sort, lessons, lessonsStatus ->
            val rows = mutableListOf<CollectionAdapter.Item>()
            val row = FlowCollector<CollectionAdapter.Item> { rows += it }
            val list = FlowCollector<List<CollectionAdapter.Item>> { rows += it }
            FlowCollector<CollectionAdapter.Item?> { it?.let(rows::add) }.emitLoadingCourseItem(courseStatus, this)
            if (course != null) {
                val item = CollectionAdapter.CourseItem(course, LibraryItemCounter(course.id), false, false, false, false, false)
                row.emitCourseHeaderItem(item)
                row.emitCourseInfoItem(item)
            }
            row.emitCourseFilterItem(sort)
            list.emitLessonItems(lessons, emptyList(), emptyList(), emptyList(), this)
            if (lessons.isEmpty()) loadingLessonsItems(list, lessonsStatus)
            rows.toList()
        }

    /** Loads the course and the first page of its lessons again. */
    fun refresh(isUnknownCountChanged: Boolean = false) {
        val language = currentLocale.value ?: return
        isRefreshing.value = true to true
        setCourseLoading()
        viewModelScope.launch(exceptionHandler) {
            course.value = lessonRepository.course(language, courseId)
            courseStatus.value = DataResource.Status.SUCCESS
        }
        loadLessons(0, true)
    }

    /** Loads page [page] of the lessons (from 0) after those already shown. */
    fun loadMore(page: Int) = loadLessons(page, false)

    fun setSort(sort: Sort) {
        this.sort.value = sort
        loadLessons(0, true)
    }

    fun updateUser() = refresh()

    /** Back from a lesson: its course's progress may have changed. */
    fun onScreenResumed() {
        if (course.value != null) refresh()
    }

    fun onItemEvent(click: CollectionAdapter.Click) {
        when (click) {
            is CollectionAdapter.Click.Lesson -> events.tryEmit(click.event)
            is CollectionAdapter.Click.SortBy -> setSort(click.sort)
            // The screen opens the course's playlist.
            is CollectionAdapter.Click.Course -> Unit
        }
    }

    suspend fun updateSave(lessonId: Int, saved: Boolean) {
        if (saved) lessonRepository.saveLesson(userSession.currentLanguageCode, lessonId)
    }

    /** Queues the lesson's audio for download. */
    suspend fun downloadLesson(lessonId: Int) {
        val url = lessons.value.firstOrNull { it.id == lessonId }?.audioUrl ?: return
        downloadManager.enqueueDownload(DownloadItem(userSession.currentLanguageCode, lessonId, url, false))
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
            lessons.value = lessons.value.plus(results.results.orEmpty()).distinctBy { it.id }
            lessonsStatus.value = DataResource.Status.SUCCESS
            isRefreshing.value = false to false
            status.tryEmit(Status.Success)
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
