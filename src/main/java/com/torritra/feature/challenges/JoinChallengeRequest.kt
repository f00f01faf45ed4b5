/*
 * Sends a join request for the given challenge as the current user, always with the all-members
 * leaderboard metric.
 */
package com.torritra.feature.challenges

import com.torritra.core.model.challenge.Challenge
import com.torritra.core.ui.challenges.LeaderboardMetric

internal suspend fun ChallengesViewModel.joinChallengeRequest(challenge: Challenge) {
    // Nothing is caught here, so repository failures propagate to the caller.
    challengesRepository.joinChallenge(
        login = username(),
        id = challenge.id,
        slug = challenge.slug,
        metric = LeaderboardMetric.AllMembers.key
    )
}
