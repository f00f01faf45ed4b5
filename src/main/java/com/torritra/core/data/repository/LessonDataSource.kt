package com.torritra.core.data.repository

import com.torritra.core.download.DownloadItem
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.library.LessonInfo
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.Sort
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The lessons as the screens that follow them read them: each fetched from the server and stored, through [repository]. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@Singleton
class LessonDataSource @Inject constructor(
    val repository: LessonRepository,
    private val libraryRepository: LibraryRepository,
    private val downloadManager: DownloadManagerDelegate,
    private val api: ApiService,
) {
    /** The page of the search's items that [fetchLibraryItems] fetched last (null: none yet), and whether another page follows. */
    val libraryItems = MutableStateFlow<List<LibraryItem>?>(null)
    var hasMoreItems = true

    /**
     * Fetches the page [page] (from 1) of the [language]'s items that hold
     * [query], of the type [filter] (blank: lessons and courses) at the levels [category] (their
     * names, comma-separated), in [sort]'s order, which the server gives in one direction only
     * ([sortDir] changes nothing). Gives the count found.
     */
    suspend fun fetchLibraryItems(query: String, filter: String, sort: String, sortDir: Boolean, language: String, category: String, page: Int): Int {
        val (items, more) = libraryRepository.search(
            language, query, filter.ifEmpty { null }, category.split(",").filter { it.isNotEmpty() },
            Sort.entries.first { it.value == sort }, page, SEARCH_PAGE,
        )
        hasMoreItems = more
        libraryItems.value = items
        return items.size
    }

    /** The lesson in the active language. */
    fun observeLesson(lessonId: Int): Flow<Lesson> = repository.lessonFlow(lessonId)

    fun observeLessonInLanguage(language: String, lessonId: Int): Flow<Lesson> = repository.lessonInLanguage(language, lessonId)

    /** Flags the item ([itemId], a lesson or a course by [type]) of the active language as downloaded or not, for the user [userId]. */
    suspend fun setDownloaded(userId: Int, itemId: Int, isDownloaded: Boolean, type: String) =
        repository.setAudioDownloaded(repository.profileStore.activeLanguage(), itemId, isDownloaded)

    // The course page

    /** The lessons of each course fetched with [fetchLibraryItems], by the course's id. */
    private val courseItems = MutableStateFlow<Map<Int, List<LibraryItem>>>(emptyMap())

    /** The courses of the active language that the user takes, as far as they were fetched. */
    private val continueStudying = MutableStateFlow<Set<Int>>(emptySet())

    /** Buys the course in [language]; false when the server refuses. */
    suspend fun buyCourse(courseId: Int, language: String): Boolean = api.buyCourse(language, courseId).isSuccessful

    /** Fetches the items of the course [id] of [language] (its lessons), for [fetchCourses]. */
    suspend fun fetchLibraryItems(language: String, id: Int, refresh: Boolean, type: String) {
        if (type == LibraryItemType.Collection.value && (refresh || id !in courseItems.value)) {
            val lessons = libraryRepository.courseLessons(language, id)
            courseItems.update { it + (id to lessons) }
        }
    }

    fun fetchCourses(id: Int): List<LibraryItem> = courseItems.value[id].orEmpty()

    /** The lesson's details from the server. */
    suspend fun getLessonInfo(lessonId: Int): LessonInfo? =
        repository.fetchLessonInfo(lessonId, repository.profileStore.activeLanguage())

    suspend fun saveCourseCounters(language: String, ids: List<Int>) = libraryRepository.fetchCoursesCounters(language, ids)

    suspend fun saveLessonCounters(language: String, ids: List<Int>) = libraryRepository.fetchLessonsCounters(language, ids)

    fun observeCourseCounters(items: List<Pair<Int, String>>): Flow<List<LibraryItemCounter>> = libraryRepository.fetchCounters(items)

    fun lessonDownloads(lessonIds: List<Int>): Flow<List<LibraryItemDownload>> = repository.fetchDownloads(lessonIds)

    /** The downloaded lessons of the courses [courseIds] (those fetched with [fetchLibraryItems]). */
    fun observeDownloads(courseIds: List<Int>): Flow<List<LibraryItemDownload>> =
        courseDownloads(courseIds).map { courses -> courses.flatMap { (_, rows) -> rows.filter { it.isDownloaded } } }

    /** Each course of [courseIds] whose lessons are downloading or downloaded, as one download: done once all its lessons are. */
    fun observeDownloadingItems(courseIds: List<Int>): Flow<List<LibraryItemDownload>> =
        courseDownloads(courseIds).map { courses ->
            courses.filter { (_, rows) -> rows.isNotEmpty() }.map { (course, rows) ->
                val done = rows.size == fetchCourses(course).size && rows.all { it.isDownloaded }
                LibraryItemDownload(course, rows.sumOf { it.downloadProgress } / rows.size, done)
            }
        }

    private fun courseDownloads(courseIds: List<Int>): Flow<List<Pair<Int, List<LibraryItemDownload>>>> =
        courseItems.flatMapLatest { courses ->
            val lessons = courseIds.associateWith { courses[it].orEmpty().map { lesson -> lesson.id } }
            repository.fetchDownloads(lessons.values.flatten()).map { rows ->
                lessons.map { (course, ids) -> course to rows.filter { it.id in ids } }
            }
        }

    suspend fun downloadCollection(languageCode: String, libraryItemId: Int, isDownloaded: Boolean, relatedItemType: String) =
        repository.setAudioDownloaded(languageCode, libraryItemId, isDownloaded)

    /** Stores the lesson's text, to read it offline. */
    suspend fun fetchCourseContent(language: String, lessonId: Int, refresh: Boolean) = repository.loadLesson(lessonId, language)

    suspend fun enqueueDownload(download: DownloadItem) = downloadManager.enqueueDownload(download)

    fun isAddedToContinueStudying(courseId: Int): Flow<Boolean> = continueStudying.map { courseId in it }

    /** Fetches again whether the user takes the course [courseId]. */
    suspend fun refreshContinueStudying(language: String, courseId: Int) {
        val taken = repository.course(language, courseId).isTaken == true
        continueStudying.update { if (taken) it + courseId else it - courseId }
    }
}

private const val SEARCH_PAGE = 20
