package com.torritra.feature.challenges

import com.torritra.core.ui.challenges.ChallengeType
import kotlin.coroutines.cancellation.CancellationException

/**
 * Only book challenges are synced; sync exceptions other than cancellation are swallowed so cached challenges still display.
 */
internal suspend fun ChallengesViewModel.networkChallengesRequest() {
    try {
        challengesRepository.syncChallenges(
            login = username(),
            type = ChallengeType.BookChallenge.value
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Sync failures are ignored.
    }
}
