/*
 * Sends the chosen collection to the current book challenge, switching books if the user already
 * joined and joining otherwise. A new join is logged to analytics, then opens the challenge for
 * premium users or shows the upgrade prompt. Both paths end by dismissing.
 */
package com.torritra.feature.challenges.bookchallenge

import android.os.Bundle
import com.torritra.core.ui.UpgradeReason

suspend fun BookChallengeChooserParentViewModel.joinOrChangeBook() {
    setLoading(true)
    val isMyChallenge = joinState.isJoined
    val language = userSession.currentLanguage()
    val order = challengeState.value?.code ?: ""
    // Falls back to id 0 and an empty slug when nothing was imported or loaded.
    val collectionId = bookState.uiState().value.collectionId ?: 0
    if (isMyChallenge) {
        challengesRepository.changeBookChallenge(
            collectionId = collectionId,
            language = language,
            slug = order
        )
        dismiss()
    } else {
        challengesRepository.joinBookChallenge(
            collectionId = collectionId,
            language = language,
            slug = order
        )
        challengeState.value?.let {
            val bundle = Bundle().apply {
                putString("Challenge", it.title)
            }
            analytics.logEvent("Challenge joined", bundle)
        }
        // Nothing opens or prompts when no challenge has been loaded.
        challengeState.value?.let {
            if (userSession.isPremium()) {
                openChallenge(it.code, it.title)
            } else {
                showUpgrade(UpgradeReason.CHALLENGES)
            }
        }
        dismiss()
    }
}
