package com.torritra.feature.reader

import kotlinx.coroutines.delay

/**
 * Tracks achievements for the current lesson.
 */
internal suspend fun ReaderViewModel.trackAchievements() {
    // The check runs two seconds after the call, not at once.
    delay(2_000)
    achievementsRepository.checkAchievements()
}
