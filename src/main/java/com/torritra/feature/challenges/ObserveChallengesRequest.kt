/*
 * Mirrors the user's challenges into uiState, showing Items for a non-empty list and Empty
 * otherwise.
 */
package com.torritra.feature.challenges

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

internal suspend fun ChallengesViewModel.observeChallengesRequest() {
    // onStart sets Empty before the first list arrives, replacing any earlier Items.
    challengesRepository.observeChallenges(username())
        .onStart { uiState.update { ChallengesUiState.Empty } }
        .collectLatest { challenges ->
            if (challenges.isNotEmpty()) {
                uiState.update { ChallengesUiState.Items(challenges) }
            } else {
                // An empty emission clears items shown by an earlier list.
                uiState.update { ChallengesUiState.Empty }
            }
        }
}
