/*
 * Measures the time since speakingStartTime in hours, clears the start time, and records the hours
 * against today's speaking progress for the session language. The goal value passed along is
 * today's stored speakingTime.
 */
package com.torritra.feature.review.activities

import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressUpdate
import com.torritra.core.common.util.DateUtils

internal suspend fun ReviewActivitySpeakingViewModel.stopRecordSpeakingTime() {
    val currentTime = DateUtils.currentTimeMillis()
    // Elapsed milliseconds converted to hours
    val hoursSpeaking = (currentTime - (speakingStartTime ?: 0L)) / 3.6E6
    speakingStartTime = null
    // goalValue is read from today's progress record and falls back to 0.0 when no record exists.
    languageRepository.updateProgress(
        languageCode = userSession.languageCode(),
        interval = LanguageProgressInterval.Today,
        key = LanguageProgressUpdate.HoursSpeaking.key,
        value = hoursSpeaking,
        goalValue = languageRepository
            .getLanguageProgress(
                languageCode = userSession.languageCode(),
                interval = LanguageProgressInterval.Today,
            )?.speakingTime ?: 0.0,
    )
}
