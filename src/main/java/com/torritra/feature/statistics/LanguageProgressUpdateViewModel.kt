/*
 * Backs the progress-update sheet. It reads the metric and interval from the saved navigation
 * arguments, records that interval for the current language as soon as it is created, and applies
 * the user's amount on request. An update first logs an analytics event describing the change. It
 * then fetches the metric's currently stored value and passes it to the store alongside the new
 * amount. The update runs in an injected application-wide scope rather than viewModelScope.
 */
package com.torritra.feature.statistics

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageProgressUpdate
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.session.LessonStatusStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@HiltViewModel
class LanguageProgressUpdateViewModel @Inject constructor(
    private val languageStatsRepository: LessonStatusStore,
    private val analytics: AnalyticsTracker,
    private val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    private val applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle
) : ViewModel(), UserSessionViewModelDelegate by userSessionViewModelDelegate {
    private val navArgs: LanguageProgressUpdateFragmentArgs =
        LanguageProgressUpdateFragmentArgs.fromSavedStateHandle(savedStateHandle)
    private val progressMetric = navArgs.stat
    private val progressInterval = navArgs.interval

    init {
        viewModelScope.launch {
            try {
                // This runs once per view model instance. Any exception from the store is
                // swallowed, so the sheet still works when it fails.
                languageStatsRepository.saveInterval(userSessionViewModelDelegate.currentLanguageCode, progressInterval)
            } catch (e: Exception) {
                // Failures are ignored
            }
        }
    }

    fun updateLanguageProgress(
        interval: LanguageProgressInterval,
        metric: LanguageProgressMetric,
        amount: Double
    ) {
        applicationScope.launch {
            // This stays 0.0 when the store has no progress for this language and interval, or
            // when the metric is none of the four handled kinds.
            var initialCount = 0.0

            val params = Bundle()
            // Metrics other than these four fall back to the listening value for the analytics
            // label, matching the fallback in updateStat below.
            var statString = when (metric) {
                LanguageProgressMetric.ListeningHours -> LqAnalyticsValues.AdjustedStat.Listening.value
                LanguageProgressMetric.WordsOfReading -> LqAnalyticsValues.AdjustedStat.Reading.value
                LanguageProgressMetric.WrittenWords -> LqAnalyticsValues.AdjustedStat.Writing.value
                LanguageProgressMetric.SpeakingHours -> LqAnalyticsValues.AdjustedStat.Speaking.value
                else -> LqAnalyticsValues.AdjustedStat.Listening.value
            }
            params.putString("adjusted stat", statString)
            params.putString("adjustment location", LqAnalyticsValues.AdjustedStatLocation.StatsPage.value)
            params.putString(
                "increase or decrease",
                if (amount > 0.0) {
                    LqAnalyticsValues.AdjustedStatAction.Increase.value
                } else {
                    LqAnalyticsValues.AdjustedStatAction.Decrease.value
                }
            )
            analytics.trackEvent("Stat adjusted", params)

            // The previous count is looked up with the metric and interval from the navigation
            // arguments. The key and interval passed to updateStat come from the parameters
            // instead, so they agree only because the fragment passes those same navigation
            // values.
            languageStatsRepository.getLanguageProgress(userSessionViewModelDelegate.currentLanguageCode, progressInterval)?.let { progress ->
                when (progressMetric) {
                    LanguageProgressMetric.WordsOfReading -> {
                        initialCount = progress.readWords
                    }
                    LanguageProgressMetric.WrittenWords -> {
                        initialCount = progress.writtenWords.toDouble()
                    }
                    LanguageProgressMetric.ListeningHours -> {
                        initialCount = progress.listeningTime
                    }
                    LanguageProgressMetric.SpeakingHours -> {
                        initialCount = progress.speakingTime
                    }
                    else -> {}
                }
            }
            val updateStat = when (metric) {
                LanguageProgressMetric.ListeningHours -> LanguageProgressUpdate.HoursListening
                LanguageProgressMetric.WordsOfReading -> LanguageProgressUpdate.WordsReading
                LanguageProgressMetric.WrittenWords -> LanguageProgressUpdate.WordsWriting
                LanguageProgressMetric.SpeakingHours -> LanguageProgressUpdate.HoursSpeaking
                else -> LanguageProgressUpdate.HoursListening
            }
            // The store receives the metric's key, the new amount and the previous count. How
            // these combine is decided by the store, not here.
            languageStatsRepository.updateStat(userSessionViewModelDelegate.currentLanguageCode, interval, updateStat.key, amount, initialCount)
        }
    }
}
