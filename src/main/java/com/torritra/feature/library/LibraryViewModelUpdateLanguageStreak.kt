/*
 * Refreshes the current language's streak, discarding any exception the repository throws.
 */
package com.torritra.feature.library

suspend fun LibraryViewModel.updateLanguageStreak() {
    try {
        statsRepository.refreshStreak(userRepository.currentLanguageCode)
    } catch (e: Exception) {
        // Refresh failures are ignored
    }
}
