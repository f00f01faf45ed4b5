/*
 * Loads the vocabulary filter screen's data from the language and lesson repositories and the
 * lesson data source, writing results into the view model's state holders. The get functions
 * collect flows: each sets the shared loading flag when collection starts and clears it once
 * usable data arrives. The network functions start refreshes and clear loading when they fail.
 * Because collect suspends while its flow emits, each get call stays suspended until its flow
 * completes.
 */
package com.torritra.feature.settings.vocabulary

import com.torritra.core.model.library.Sort
import lessons.LessonTag
import com.torritra.core.ui.FilterItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart

internal suspend fun VocabularyFilterSelectionViewModel.networkCourseLessons(courseId: Int) {
    try {
        // first() takes only the current library item, which may be null, before the fetch starts.
        val item = lessonDataSource.observeLibraryItem(courseId).first()
        lessonDataSource.fetchLessons(
            prefs.languageCode(),
            contentId = courseId,
            Sort.Position,
            if (item?.sharedStatus != "private" && item?.sharedStatus != "shared") emptyList() else emptyList(),
        )
        loading.value = false
    } catch (e: Exception) {
        // Failures are logged and the loading flag is cleared.
        e.printStackTrace()
        loading.value = false
    }
}

internal suspend fun VocabularyFilterSelectionViewModel.getLanguageTags() =
    languageRepository
        .getGrammarTags(prefs.languageCode())
        .onStart { loading.value = true }
        .collect { tagData ->
            tagData?.let { tagData ->
                if (tagData.tags.isNotEmpty()) {
                    loading.value = false
                    languageTags.value = tagData.tags
                    // The selection is restored from the current search query's tags, or emptied
                    // when there is none; an empty tag list leaves the state and the loading flag
                    // unchanged.
                    selectedTags.value = searchQuery.value?.tags ?: emptyList()
                }
            }
        }

internal suspend fun VocabularyFilterSelectionViewModel.networkLanguageTags() {
    try {
        languageRepository.refreshGrammarTags(prefs.languageCode())
    } catch (e: Exception) {
        // Refresh failures are logged and the loading flag is cleared; the cached tags from
        // getLanguageTags remain in use.
        e.printStackTrace()
        loading.value = false
    }
}

internal suspend fun VocabularyFilterSelectionViewModel.getLessons() =
    lessonRepository
        .getLessonTags(prefs.languageCode())
        .onStart { loading.value = true }
        .collect { lessonTagList ->
            if (lessonTagList.isNotEmpty()) {
                loading.value = false
                lessonTags.value =
                    mutableListOf<LessonTag>().apply {
                        addAll(lessonTagList.toMutableList())
                        // A synthetic "All" entry with count -1 is inserted at index 0, so it
                        // always heads the list.
                        add(0, LessonTag(title = "All", count = -1))
                    }
                filterItems.value =
                    lessonTags.value.map {
                        // An entry is selected when its title equals the query lesson's first
                        // value, or "All" when no lesson is set, so "All" is selected by default;
                        // null titles show as "" with key "key_all".
                        FilterItem(
                            1,
                            null,
                            it.title ?: "",
                            it.title ?: "key_all",
                            it.title == (searchQuery.value?.lesson?.first ?: "All"),
                        )
                    }
            }
        }

internal suspend fun VocabularyFilterSelectionViewModel.getSRSDates() =
    languageRepository
        .getLanguage(prefs.languageCode())
        .onStart { loading.value = true }
        .collect { lang ->
            lang?.let { language ->
                loading.value = false
                // The date falls back to "" when the query has none; loading clears for any
                // non-null language, even when its dates are empty.
                srsDate.value = searchQuery.value?.srsDate ?: ""
                srsDates.value = language.lotdDates
            }
        }
