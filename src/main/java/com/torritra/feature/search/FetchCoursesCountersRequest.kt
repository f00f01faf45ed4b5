/*
 * Fetches course counters for the current language, printing any Exception raised instead of
 * rethrowing it.
 */
package com.torritra.feature.search

import java.util.ArrayList

public suspend fun SearchViewModel.fetchCoursesCountersRequest(counterIds: ArrayList<Int>) {
    try {
        libraryRepository.fetchCoursesCounters(userSession.currentLanguageCode, counterIds)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
