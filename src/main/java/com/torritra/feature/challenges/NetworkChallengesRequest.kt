package com.torritra.feature.challenges

import com.torritra.core.ui.challenges.ChallengeType

/**
 * Only book challenges are synced; any exception is swallowed so cached challenges still display.
 */
internal suspend fun ChallengesViewModel.networkChallengesRequest() {
    try {
        challengesRepository.syncChallenges(
            login = username(),
            type = ChallengeType.BookChallenge.value
        )
    } catch (e: Exception) {
        // Sync failures are ignored.
    }
}
