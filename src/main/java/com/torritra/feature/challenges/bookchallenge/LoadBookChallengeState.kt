/*
 * Fetches this month's book challenge for the current language from the network into
 * challengeState.
 */
package com.torritra.feature.challenges.bookchallenge

import com.torritra.core.ui.challenges.ChallengeType

suspend fun BookChallengeChooserParentViewModel.loadBookChallengeState() {
    challengeState.value =
        challengesRepository.networkMonthlyChallenge(userSession.currentLanguage(), ChallengeType.BookChallenge.value)
}
