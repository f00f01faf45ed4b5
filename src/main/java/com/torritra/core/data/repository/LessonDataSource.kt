package com.torritra.core.data.repository

import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.Sort
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The lessons as the screens that follow them read them: each fetched from the server and stored, through [repository]. */
class LessonDataSource @Inject constructor(val repository: LessonRepository, private val libraryRepository: LibraryRepository) {
    /** The search's items that [fetchLibraryItems] fetched, its pages in order, and whether another page follows. */
    val libraryItems = MutableStateFlow<List<LibraryItem>>(emptyList())
    var hasMoreItems = true

    /**
     * Fetches the page [page] (from 1, which replaces those kept) of the [language]'s items that hold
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
        libraryItems.value = (if (page == 1) emptyList() else libraryItems.value) + items
        return items.size
    }

    /** The lesson in the active language. */
    fun observeLesson(lessonId: Int): Flow<Lesson> = repository.lessonFlow(lessonId)

    fun observeLessonInLanguage(language: String, lessonId: Int): Flow<Lesson> = repository.lessonInLanguage(language, lessonId)

    /** Flags the item ([itemId], a lesson or a course by [type]) of the active language as downloaded or not, for the user [userId]. */
    suspend fun setDownloaded(userId: Int, itemId: Int, isDownloaded: Boolean, type: String) =
        repository.setAudioDownloaded(repository.profileStore.activeLanguage(), itemId, isDownloaded)
}

private const val SEARCH_PAGE = 20
