/*
 * Recomputes streakDays with calculateStreak each time the stats flow emits.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun VocabularyViewModel.observeStreak() = statsRepository.statsFlow().collectLatest {
    streakDays.value = calculateStreak()
}
