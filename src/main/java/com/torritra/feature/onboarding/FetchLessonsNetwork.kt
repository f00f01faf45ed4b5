/*
 * Launches a coroutine in the view model's scope that fetches lessons for one shelf tab from the
 * given API URL, printing and swallowing any exception.
 */
package com.torritra.feature.onboarding

import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import kotlinx.coroutines.launch
import shelves.shelfLessonsKey

internal fun OnboardingFinishViewModel.fetchLessonsNetwork(
    languageCode: String,
    apiUrl: String,
    shelf: LibraryShelf,
    tab: LibraryTab,
) {
    // Returns at once; callers get no result or error back.
    scope.launch {
        try {
            lessonDataSource.fetchLessons(
                languageCode,
                shelf.shelfLessonsKey(tab),
                "",
                true,
                apiUrl
            )
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }
}
