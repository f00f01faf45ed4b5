/*
 * Loads the lessons of the course picked in searchQuery, using course id 0 when none is set, and
 * publishes them with a leading "All" entry as filter items.
 */
package com.torritra.feature.settings.vocabulary

import com.torritra.core.ui.FilterItem
import com.torritra.core.model.vocabulary.LessonTag
import kotlinx.coroutines.flow.onStart

internal suspend fun VocabularyFilterSelectionViewModel.loadCourseLessons() {
    vocabularyRepository.getLessons(searchQuery.value?.course?.second ?: 0)
        .onStart { loading.value = true }
        .collect { lessonList ->
            if (lessonList.isNotEmpty()) {
                // Only non-empty results clear loading, so it stays true while the repository
                // emits empty lists.
                loading.value = false
                val nestedList = mutableListOf<LessonTag>().apply {
                    addAll(lessonList)
                    // The added "All" entry uses -1 and always sits at index 0.
                    add(0, LessonTag("All", -1))
                }

                lessons.value = nestedList
                // With no lesson chosen, the "All" row is selected; a null title gives an empty
                // label and the value key_all.
                filterItems.value = nestedList.map { item ->
                    FilterItem(
                        1,
                        null,
                        title = item.title ?: "",
                        value = item.title ?: "key_all",
                        selected = item.title == (searchQuery.value?.lesson?.first ?: "All"))
                }
            }
        }
}
