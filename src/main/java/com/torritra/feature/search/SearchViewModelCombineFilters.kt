/*
 * Builds the whole search screen list from four combined values: result rows, the selected tab,
 * placeholder loading rows and an empty flag. The list is assembled in a fixed order. First comes
 * a tab header, then a search bar and sort filter for every shelf except Guided, then results or
 * placeholders, and last an empty marker. Shelf, search text, saved queries and levels are read
 * from the view model at call time. Each call emits exactly one list. The values array must hold
 * those four entries at indexes 0 to 3 with those types, or the casts fail.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.library.SortType
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun SearchViewModel.combineFilters(
    collector: FlowCollector<List<SearchAdapter.AdapterItem>>,
    values: Array<Any?>,
) {
    @Suppress("UNCHECKED_CAST")
    val resultItems = values[0] as List<SearchAdapter.AdapterItem>
    val filterTab = values[1] as LibraryTab?
    @Suppress("UNCHECKED_CAST")
    val loadingItems = values[2] as List<SearchAdapter.AdapterItem>
    val showEmpty = values[3] as Boolean

    val items = arrayListOf<SearchAdapter.AdapterItem>()
    val currentShelf = shelfState.shelf
    // The tab header appears only when the shelf has two or more tabs, so a single-tab shelf shows
    // no tab strip.
    if (currentShelf.tabs.size > 1) {
        items +=
            SearchAdapter.AdapterItem.HeaderSelectable(
                currentShelf.tabs.mapIndexedTo(ArrayList()) { index, libraryTab ->
                    SelectableTab(
                        title = libraryTab.title ?: "",
                        shelf = currentShelf,
                        tabType =
                            when (libraryTab.display) {
                                // The tab's display string is matched against each content type's
                                // value, and any other string falls back to Lessons. A missing
                                // level becomes -1 and a missing title becomes an empty string.
                                LibraryContentType.Lessons.value -> LibraryContentType.Lessons
                                LibraryContentType.Courses.value -> LibraryContentType.Courses
                                LibraryContentType.Mixed.value -> LibraryContentType.Mixed
                                else -> LibraryContentType.Lessons
                            },
                        level = libraryTab.level ?: -1,
                        isSelected = filterTab?.apiUrl == libraryTab.apiUrl,
                        index = index,
                        apiUrl = libraryTab.apiUrl,
                    )
                },
            )
    }
    // Guided shelves get neither a search bar nor a sort filter.
    if (currentShelf.code != LibraryShelfType.Guided.value) {
        // The flag is true only for the Search and SourceSearch shelves, and the bar is prefilled
        // with the current search text.
        items += SearchAdapter.AdapterItem.Search(currentShelf.code == LibraryShelfType.Search.value || currentShelf.code == LibraryShelfType.SourceSearch.value, searchText.value)
        val willUseSaved =
            currentShelf.code == LibraryShelfType.MyCourses.value ||
                currentShelf.code == LibraryShelfType.MyLessons.value
        // For example, a MyCourses shelf whose selected tab displays Courses gets
        // SortType.MyCourses. A MyLessons shelf with no tab gets MyLessons, and every other shelf
        // gets New.
        val adapterDefaultType =
            if (!willUseSaved) {
                SortType.New
            } else if (filterTab?.display == LibraryContentType.Courses.value) {
                SortType.MyCourses
            } else {
                SortType.MyLessons
            }
        // A saved query for the active language supplies the sort. Without one, the first sort
        // option of the default type is used.
        val query = searchQueries.value[searchQueryKey(userSession.currentLanguageCode)]
        val initialSort = query?.sort ?: adapterDefaultType.sortOptions().first()
        items +=
            SearchAdapter.AdapterItem.Filter(
                sortType = adapterDefaultType,
                sort = initialSort,
                levels = libraryLevels.value,
                libraryShelfType = currentShelf.code,
            )
    }
    // Placeholder rows show only while there are no results, and any results replace them
    // entirely.
    if (resultItems.isEmpty()) {
        items += loadingItems
    } else {
        items += resultItems
    }
    // The empty marker is appended after everything else, so it can appear together with
    // placeholder rows.
    if (showEmpty) {
        items += SearchAdapter.AdapterItem.EmptyItem
    }

    collector.emit(items)
}
