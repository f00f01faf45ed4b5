/*
 * Watches the user's study stats, marks the streak as loading before the first emission and stores
 * each latest value.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

internal suspend fun LibraryViewModel.collectStreak() {
    studyStatsRepository.stats(
        userSession.getUserId(),
    ).onStart {
        markStreakLoading()
    }.collectLatest {
        this@collectStreak.storeStreakStats(it)
    }
}
