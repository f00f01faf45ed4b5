package com.torritra.feature.search

import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the counters of the given lessons; failures are only printed.
 */
class FetchLessonsCountersAction(
    private val viewModel: SearchViewModel,
    private val lessons: ArrayList<Int>,
) {
    /**
     * Errors are printed rather than thrown, so the caller carries on as if the counters fetch had
     * finished.
     */
    suspend operator fun CoroutineScope.invoke() {
        try {
            viewModel.libraryRepository.fetchLessonsCounters(viewModel.userSession.currentLanguageCode, lessons)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
