/*
 * Loads courses for the active language, drops null entries and publishes them with a leading
 * "All" entry as selectable filter items.
 */
package com.torritra.feature.settings.vocabulary

import com.torritra.core.ui.FilterItem
import com.torritra.core.model.vocabulary.CourseTag
import kotlinx.coroutines.flow.onStart

internal suspend fun VocabularyFilterSelectionViewModel.loadCourses() {
    vocabularyRepository.getCourses(languageRepository.activeLanguageCode())
        .onStart { loading.value = true }
        .collect { courseList ->
            if (courseList.isNotEmpty()) {
                // Empty emissions are ignored, leaving loading true until a non-empty list
                // arrives.
                loading.value = false
                val nestedList = mutableListOf<CourseTag>().apply {
                    addAll(courseList.filterNotNull())
                    // The added "All" course uses -1 and always takes index 0.
                    add(0, CourseTag("All", -1))
                }

                courses.value = nestedList
                // A course row is selected when its title equals the chosen course's title, or
                // "All" when no course is set.
                filterItems.value = nestedList.map { item ->
                    FilterItem(
                        1,
                        null,
                        title = item.title ?: "",
                        value = item.title ?: "key_all",
                        selected = item.title == (searchQuery.value?.course?.first ?: "All"))
                }
            }
        }
}
