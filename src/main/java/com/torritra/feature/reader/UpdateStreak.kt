/*
 * Uses the active language; any exception, including from that lookup, is swallowed.
 */
package com.torritra.feature.reader

/**
 * Updates the user streak.
 */
internal suspend fun ReaderViewModel.updateStreak() {
    try {
        val language = userRepository.activeLanguage()
        streakRepository.updateStreak(language)
    } catch (e: Exception) {}
}
