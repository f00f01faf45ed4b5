/*
 * Feeds the statistics screen from the active language and the selected period. Each combined
 * emission starts two tracked tasks in viewModelScope: an observer that copies store stats into
 * statsState, and a one-shot fetch through statsStore. The observer is tied to the emission's job
 * so that it ends when collectLatest moves on to a newer emission. The fetch is not tied to the
 * emission and is left to finish on its own.
 */
package com.torritra.feature.statistics

import androidx.lifecycle.viewModelScope
import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * Each language or period emission, and each stat adjusted, starts one store observation and one
 * network refresh, both launched in viewModelScope.
 */
suspend fun LanguageStatsAllViewModel.collectLanguageStats() {
    // The statUpdates value is discarded and only re-emits the current pair; combine also waits
    // until every source has emitted once before producing anything.
    val languageAndPeriod = LessonReferenceFlow(repository.observeActiveLanguage(), 1)
        .combine(periodFlow) { language, period -> language to period }
        .combine(statsStore.statUpdates) { languageAndPeriod, _ -> languageAndPeriod }
    languageAndPeriod.collectLatest { (lang, period) ->
        val emissionJob = currentCoroutineContext().job
        // Observe stats store
        viewModelScope.launchAndTrackTask(
            taskName = "observe ${period.key}",
            dispatcherProvider = dispatcherProvider,
            coroutineDispatchers = coroutineDispatchers
        ) {
            val observerJob = currentCoroutineContext().job
            // The observer lives in viewModelScope, not in this block, so without this hook a
            // superseded emission would keep collecting and writing older stats into statsState.
            emissionJob.invokeOnCompletion { observerJob.cancel() }
            statsStore
                .languageStatsFlow(lang = repository.activeLanguageCode(), period = period)
                .collectLatest { stats ->
                    statsState.update { stats }
                }
        }
        // Refresh stats
        viewModelScope.launchAndTrackTask(
            taskName = "languageStats ${period.key}",
            dispatcherProvider = dispatcherProvider,
            coroutineDispatchers = coroutineDispatchers
        ) {
            try {
                statsStore.fetchLanguageStats(
                    lang = repository.activeLanguageCode(),
                    period = period
                )
            } catch (e: Exception) {
                // A failed fetch is only printed, and statsState keeps whatever the observer last
                // delivered.
                e.printStackTrace()
            }
        }
        // Keeps the block suspended so emissionJob completes only when a newer pair cancels it or
        // the caller is cancelled; returning here would complete it and cancel the observer at
        // once.
        awaitCancellation()
    }
}
