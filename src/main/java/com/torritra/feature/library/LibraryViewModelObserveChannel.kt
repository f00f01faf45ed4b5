/*
 * Turns signals from the view model's channel into a rebuilt list of library adapter items,
 * published through _items. observeChannel collects the channel and, after a short wait, calls
 * buildItems on the view model's dispatcher. buildItems reads the current values of the view
 * model's flows and lays items out in a fixed order: header, placement sections, study stats,
 * shelves, then the tooltip target. It also writes back to shelfStates, so shelf states carry over
 * from one rebuild to the next.
 */
package com.torritra.feature.library

import com.torritra.core.analytics.LibraryPlacement
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.onboarding.TooltipStep
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext
import placements.placementOf
import shelves.shelfLessonsKey
import tabs.LibraryTabItem

internal suspend fun LibraryViewModel.observeChannel() {
    @Suppress("OPT_IN_USAGE")
    channel
        .receiveAsFlow()
        .collectLatest {
            // Wait briefly before rebuilding the items
            delay(64)
            // Build the items on the view model's dispatcher
            withContext(dispatcher) {
                buildItems()
            }
        }
}

private fun LibraryViewModel.buildItems() {
    // Entries are nullable because shelf states are read from a map; nulls are dropped when the
    // list is published.
    val result = mutableListOf<LibraryAdapter.Item?>()

    if (showHeader.value) {
        result.add(LibraryAdapter.Item.Profile(profile.value, profileFlag.value))
        result.add(LibraryAdapter.Item.Spacer(16))
    }

    val placements = placements.value
    // Top placements add a section with spacing around it only when at least one exists.
    placements.filter { it.placement.placementOf() == LibraryPlacement.Top }.let {
        if (it.isNotEmpty()) {
            result.add(LibraryAdapter.Item.Spacer(8))
            result.add(LibraryAdapter.Item.Section(it))
            result.add(LibraryAdapter.Item.Spacer(16))
        }
    }

    val statusFlow = statusFlow.value
    val secondaryStatus = secondaryStatus.value
    // A loading placeholder shows while either status is loading. The filled stats card needs both
    // statuses to be SUCCESS and both studyStatsFlow and progressFlow to be set. Any other mix
    // adds no stats item.
    if (statusFlow == DataResource.Status.LOADING || secondaryStatus == DataResource.Status.LOADING) {
        result.add(
            LibraryAdapter.Item.StudyStats(
                isLoading = true,
            ),
        )
    } else if (statusFlow == DataResource.Status.SUCCESS && secondaryStatus == DataResource.Status.SUCCESS) {
        if (studyStatsFlow.value != null && progressFlow.value != null) {
            studyStatsFlow.value?.let { lessonProgress ->
                result.add(
                    LibraryAdapter.Item.StudyStats(
                        knownWords = lessonProgress.knownWords,
                        todayScore = lessonProgress.dailyScores.lastOrNull()?.score ?: 0,
                        dailyGoal = lessonProgress.dailyGoal,
                        weeklyStreak = progressFlow.value?.first ?: 0,
                        weeklyAvg = progressFlow.value?.second ?: 0.0,
                        lastWeekScore = lessonProgress.activityLevel,
                    ),
                )
            }
        }
    }

    if (!showMain.value) {
        result.add(LibraryAdapter.Item.Spacer(16))
        result.add(LibraryAdapter.Item.Separator)
        result.add(LibraryAdapter.Item.Spacer(16))
    } else {
        result.add(LibraryAdapter.Item.Spacer(24))
    }

    placements.filter {
        it.placement.placementOf() == LibraryPlacement.AboveContinueStudying
    }.let {
        // This section is added even when its list is empty; only the spacer after it depends on
        // there being placements.
        result.add(LibraryAdapter.Item.Section(it))
        if (it.isNotEmpty()) {
            result.add(LibraryAdapter.Item.Spacer(24))
        }
    }

    shelves.value.forEach { shelf ->
        val shelfExtra = shelf.title
        val tabItems = shelf.tabs.mapIndexed { index, libraryTab ->
            LibraryTabItem(
                title = libraryTab.title ?: "",
                shelf = shelf,
                contentType = if (libraryTab.contentType == LibraryContentType.Courses.value) {
                    LibraryContentType.Courses
                } else {
                    LibraryContentType.Lessons
                },
                level = libraryTab.level ?: -1,
                isSelected = selectedStates[shelf.contentType]?.code == libraryTab.code,
                position = index,
                libraryTab = libraryTab.code,
            )
        }
        result.add(LibraryAdapter.Item.ShelfHeader(shelfExtra, shelf, tabItems))
        result.add(LibraryAdapter.Item.Spacer(16))

        val existingState = shelfStates[shelf]
        val hasItems = existingState is LibraryAdapter.Item.ShelfItems
        // A loaded shelf is rebuilt with the cached lessons of its selected tab and the current
        // favorite and completed ids. Without a cache entry, the old state stays.
        if (hasItems) {
            // Rebuild the loaded shelf with the cached lessons of its selected tab
            val cachedState = shelfLessons[
                shelf.shelfLessonsKey(selectedStates[shelf.contentType]),
            ]
            if (cachedState != null) {
                val items = (existingState as LibraryAdapter.Item.ShelfItems).content.items
                shelfStates[shelf] = LibraryAdapter.Item.ShelfItems(
                    shelf,
                    LibraryAdapter.ShelfContent.Loaded(
                        items,
                        cachedState,
                        favoriteIds.value,
                        completedIds.value,
                    ),
                )
            }
        }
        // Counts the items of a ShelfItems or ShelfEmpty state. For example, a loaded shelf with 3
        // items gives 3, and any other state gives 0.
        val shelfItemCount = (if (hasItems) (existingState as LibraryAdapter.Item.ShelfItems).content.items.size else 0) +
            if (existingState is LibraryAdapter.Item.ShelfEmpty) {
                existingState.content.items.size
            } else {
                0
            }
        // A shelf that has no state or no items, and is not loading, is shown as empty with the
        // Lessons type.
        if (shelfItemCount == 0 && existingState !is LibraryAdapter.Item.ShelfLoading) {
            shelfStates[shelf] = LibraryAdapter.Item.ShelfEmpty(
                shelf,
                LibraryAdapter.ShelfContent.Empty(listOf(LibraryContentType.Lessons)),
            )
        }
        result.add(shelfStates[shelf])
        result.add(LibraryAdapter.Item.Spacer(20))
        result.add(LibraryAdapter.Item.Divider)
        result.add(LibraryAdapter.Item.Spacer(20))

        // Below-continue-studying placements follow only shelves whose content type is the
        // MyLessons value.
        if (shelf.contentType == LibraryShelfType.MyLessons.value) {
            placements.filter {
                it.placement.placementOf() == LibraryPlacement.BelowContinueStudying
            }.let {
                result.add(LibraryAdapter.Item.Section(it))
                if (it.isNotEmpty()) {
                    result.add(LibraryAdapter.Item.Spacer(20))
                }
            }
        }
    }

    if (shelves.value.isNotEmpty()) {
        var foundFirst = false
        // The tooltip points at the index in result of the first loaded shelf. If no shelf is
        // loaded, the tooltip keeps its last value.
        result.forEachIndexed { position, item ->
            if (item is LibraryAdapter.Item.ShelfItems) {
                if (!foundFirst) {
                    _tooltip.value = Triple(-1, null, false)

                    _tooltip.value = Triple(
                        position,
                        TooltipStep.ChooseFirstLesson,
                        // Whether the first loaded shelf holds mini stories
                        item.shelf.contentType == "mini_stories",
                    )
                    foundFirst = true
                }
            }
        }
    }
    // Publishes the finished list without null entries.
    _items.value = result.filterNotNull()
}
