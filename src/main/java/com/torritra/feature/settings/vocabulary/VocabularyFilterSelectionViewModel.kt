/*
 * Starts observing the stored query when created and, depending on viewKey, loads the filter's
 * choices (courses, lessons, tags, lesson tags or review dates). update() turns the query and the
 * loaded lists into filterItems, and items combines these with the tag search text to make the
 * adapter's rows. A selection edits a copy of the query, stores it under the active language code
 * in the map of all queries, and then sets shouldClose unless the filter is tags.
 */
package com.torritra.feature.settings.vocabulary

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.CourseRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.vocabulary.CourseTag
import com.torritra.core.model.vocabulary.LessonTag
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.torritra.core.model.vocabulary.VocabularySort
import com.torritra.core.ui.FilterItem
import com.torritra.feature.settings.R
import com.torritra.feature.settings.ViewKeys
import com.torritra.feature.settings.vocabulary.VocabularyFilterSelectionAdapter.AdapterItem
import com.torritra.feature.vocabulary.resLabel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The choices of one vocabulary filter ([ViewKeys.StatusRange], [ViewKeys.SortBy], [ViewKeys.Tags],
 * [ViewKeys.Course] or [ViewKeys.Lesson]). A choice is stored in the language's search query; tags
 * are picked one by one, the other filters take one choice and close.
 */
@HiltViewModel
internal class VocabularyFilterSelectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val filterStore: UtilStore,
    val vocabularyRepository: CourseRepository,
    val languageRepository: LanguageRepository,
    val prefs: ProfileStore,
    val lessonDataSource: LibraryRepository,
    val lessonRepository: LessonRepository,
) : ViewModel(), VocabularyFilterSelectionAdapter.Listener {

    /**
     * checkNotNull throws if the "viewKey" argument is missing; VocabularyFilterItemListener
     * passes it with bundleOf("viewKey" to key).
     */
    private val viewKey: ViewKeys = checkNotNull(savedStateHandle["viewKey"])

    /**
     * Stays null until a query is set, so readers fall back to a default VocabularySearchQuery(),
     * and the Lesson branch waits on filterNotNull for the first real value.
     */
    val searchQuery = MutableStateFlow<VocabularySearchQuery?>(null)
    val loading = MutableStateFlow(false)
    val courses = MutableStateFlow<List<CourseTag>>(emptyList())
    val lessons = MutableStateFlow<List<LessonTag>>(emptyList())
    /**
     * Rows of the current filter, rebuilt by update() only for the status range, sort, tags and
     * review dates.
     */
    val filterItems = MutableStateFlow<List<FilterItem>>(emptyList())
    /** The tags that the language's cards take, and the ones of them that the query chose. */
    val languageTags = MutableStateFlow<List<String>>(emptyList())
    val selectedTags = MutableStateFlow<List<String>>(emptyList())
    val lessonTags = MutableStateFlow<List<lessons.LessonTag>>(emptyList())
    /** The review dates of the language ([srsDates]), and the one that the query chose. */
    val srsDate = MutableStateFlow("")
    val srsDates = MutableStateFlow<List<String>>(emptyList())
    /**
     * Text typed in the tag search row, read only by items and by the Tags branch of update().
     */
    private val tagQuery = MutableStateFlow("")
    /**
     * Becomes true after a non-tag choice has been saved; nothing here sets it back to false.
     */
    val shouldClose = MutableStateFlow(false)

    /** The tags' choices come under a field that searches them. */
    val items: StateFlow<List<AdapterItem>> = combine(filterItems, tagQuery) { filters, query ->
        (if (viewKey == ViewKeys.Tags) listOf(AdapterItem.Search(query)) else emptyList()) + filters.map { AdapterItem.Content(it) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * True only for the tags filter while the query holds at least one tag; isNullOrEmpty treats a
     * null query as having no tags.
     */
    val showClearButton: StateFlow<Boolean> = searchQuery.map { viewKey == ViewKeys.Tags && !it?.tags.isNullOrEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // The query is observed in its own coroutine, so it arrives independently of the loaders
        // below.
        viewModelScope.launch { observeSearchQuery() }
        viewModelScope.launch {
            // The loaders run only for the chosen filter; the status range and sort filters load
            // nothing here.
            when (viewKey) {
                ViewKeys.Course -> loadCourses()
                ViewKeys.Lesson -> {
                    // The course's lessons are fetched again too, once the stored query names it.
                    launch { searchQuery.filterNotNull().first().course.second?.let { networkCourseLessons(it) } }
                    // Runs in the outer coroutine while the launched lesson fetch above goes on
                    // alongside it.
                    loadCourseLessons()
                }
                ViewKeys.Tags -> {
                    // Loading is flagged before either tag source is asked.
                    markLoading()
                    launch { networkLanguageTags() }
                    // Each new value of languageTags rebuilds filterItems, so whichever of the
                    // network or local results lands last is what is listed.
                    launch { languageTags.collect { update() } }
                    getLanguageTags()
                }
                ViewKeys.LessonTags -> getLessons()
                ViewKeys.VocabularySrsDate -> {
                    // Same pattern as the tags: every new list of review dates rebuilds the rows.
                    launch { srsDates.collect { update() } }
                    getSRSDates()
                }
                else -> Unit
            }
        }
    }

    /** Lists the choices of the status range, the order and the tags from the stored query. */
    fun update() {
        // Without a stored query, the defaults of VocabularySearchQuery() decide which rows are
        // checked.
        val query = searchQuery.value ?: VocabularySearchQuery()
        when (viewKey) {
            ViewKeys.StatusRange -> filterItems.value = statusRanges.map { (min, max) ->
                val label = if (min == max) CardStatus.entries.first { it.value == min }.resLabel() else R.string.key_all
                // A range is checked only when both bounds equal the query's.
                FilterItem(1, label, null, "$min-$max", query.minStatus == min && query.maxStatus == max)
            }
            ViewKeys.SortBy -> filterItems.value = VocabularySort.entries.map {
                // The enum name is the key, which onItemSelected turns back into the sort with
                // valueOf.
                FilterItem(1, it.label(), null, it.name, query.sortBy == it)
            }
            // The language's tags are narrowed by the typed text, with the query's tags marked as
            // chosen.
            ViewKeys.Tags -> filterItems.value = filterTags(languageTags.value, query.tags, tagQuery.value)
            // A date has no string resource; it is both the text and the key, checked when equal
            // to srsDate.
            ViewKeys.VocabularySrsDate -> filterItems.value = srsDates.value.map { FilterItem(1, null, it, it, it == srsDate.value) }
            // Courses and lessons are listed as they load.
            else -> Unit
        }
    }

    override fun onItemSelected(key: String) {
        // Edits go to a copy; searchQuery itself is not assigned here, only the stored map is
        // updated.
        val query = (searchQuery.value ?: VocabularySearchQuery()).copy()
        when (viewKey) {
            // A key such as "s-s" is split at '-' and its two halves become the minimum and
            // maximum.
            ViewKeys.StatusRange -> key.split('-').map { it.toInt() }.let { (min, max) ->
                query.minStatus = min
                query.maxStatus = max
            }
            ViewKeys.SortBy -> query.sortBy = VocabularySort.valueOf(key)
            ViewKeys.Tags -> query.tags =
                if (key == "key_all") mutableListOf() else query.tags.toMutableList().apply { if (!remove(key)) add(key) }
            ViewKeys.Course -> courses.value.firstOrNull { it.title == key }?.let { course ->
                query.course = if (course.id == -1) Pair(null, null) else Pair(course.title, course.id)
                query.lesson = Pair(null, null)
            }
            ViewKeys.VocabularySrsDate -> query.srsDate = key
            // A title that matches no lesson or course leaves the query unchanged, but it is still
            // saved and the sheet still closes.
            ViewKeys.Lesson -> lessons.value.firstOrNull { it.title == key }?.let { lesson ->
                query.lesson = if (lesson.id == -1) Pair(null, null) else Pair(lesson.title, lesson.id)
            }
            else -> Unit
        }
        viewModelScope.launch {
            val language = languageRepository.activeLanguageCode()
            // Reads the whole map of queries, replaces only this language's entry and saves the
            // map back, so other languages keep theirs.
            filterStore.saveVocabularySearchQueries(filterStore.vocabularySearchQueries().first() + (language to query))
            // The tags sheet stays open so several tags can be picked in a row.
            if (viewKey != ViewKeys.Tags) shouldClose.value = true
        }
    }

    override fun onQueryChanged(query: String) {
        // Every keystroke sent by the search row re-filters the tag rows at once.
        tagQuery.value = query
        update()
    }

    /** No tag is chosen: cards of every tag list. */
    fun clearSelection() = onItemSelected("key_all")

    private companion object {
        /** Every status from new to known, then each status alone. */
        val statusRanges = listOf(CardStatus.New.value to CardStatus.Known.value) + CardStatus.entries.map { it.value to it.value }
    }
}

/**
 * The when has no else, so adding a VocabularySort entry fails to compile until it is given a
 * label here.
 */
internal fun VocabularySort.label(): Int = when (this) {
    VocabularySort.AtoZ -> R.string.vocabulary_sort_atoz
    VocabularySort.Newest -> R.string.vocabulary_sort_newest
    VocabularySort.Status -> R.string.vocabulary_sort_status
    VocabularySort.DueDate -> R.string.vocabulary_sort_due
}
