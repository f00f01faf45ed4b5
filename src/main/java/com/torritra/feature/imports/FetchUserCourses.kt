/*
 * Loads import courses for the current language into filter items, setting the loading flag around
 * the request. Failures clear the flag, and only HTTP errors reach the error event.
 */
package com.torritra.feature.imports

import com.torritra.core.ui.FilterItem
import retrofit2.HttpException

internal class FetchUserCourses(
    private val viewModel: UserImportSelectionViewModel,
) {
    suspend fun run() {
        viewModel.loading.value = true
        try {
            val languageCode = viewModel.importStore.languageState.value.code
            val courses = viewModel.vocabularyRepository.getCoursesForImport(languageCode)
            viewModel.loading.value = false

            val items =
                courses
                    .filterNotNull()
                    .filter { it.pk != 0 }
                    .map { it.title }
                    .toMutableSet()
                    .apply {
                        add("Quick Imports")
                        add(viewModel.importStore.languageState.value.title)
                    }
                    .map {
                        FilterItem(
                            type = 1,
                            null,
                            title = it,
                            value = it,
                            selected = it == viewModel.importStore.languageState.value.title,
                        )
                    }
            viewModel.items.value = items
        } catch (e: Exception) {
            viewModel.loading.value = false
            e.printStackTrace()
            if (e is HttpException) {
                viewModel.errorEvent.post(e)
            }
        }
    }
}
