/*
 * Refreshes today's progress for the current language, swallowing any exception so callers never
 * see a failure.
 */
package com.torritra.feature.library

import com.torritra.core.model.language.LanguageProgressInterval

suspend fun LibraryViewModel.updateGoals() {
    try {
        statsRepository.refreshProgress(userRepository.currentLanguageCode, LanguageProgressInterval.Today)
    } catch (e: Exception) {
        // Refresh failures are ignored
    }
}
