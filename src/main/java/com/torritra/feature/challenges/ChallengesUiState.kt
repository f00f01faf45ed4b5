/*
 * The challenges list state: either no challenges, or a given list. Both cases expose challenges,
 * so the screen can read the list without checking which case it has.
 */
package com.torritra.feature.challenges

import com.torritra.core.model.challenge.Challenge

sealed class ChallengesUiState(open val challenges: List<Challenge>) {
    object Empty : ChallengesUiState(emptyList())
    data class Items(override val challenges: List<Challenge>) : ChallengesUiState(challenges)
}
