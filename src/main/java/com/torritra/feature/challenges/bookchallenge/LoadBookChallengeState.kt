package com.torritra.feature.challenges.bookchallenge

/**
 * Replaces the challenge state with the one fetched for the user's current language.
 */
suspend fun BookChallengeChooserParentViewModel.loadBookChallengeState() {
    challengeState.value =
        challengesRepository.fetchChallenge(userSession.currentLanguage())
}
