package com.torritra.feature.challenges

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.ChallengeRepository
import com.torritra.core.model.challenge.ChallengeRanking
import com.torritra.core.ui.challenges.ChallengeType
import com.torritra.core.ui.challenges.LeaderboardMetric
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A challenge (its code and title are the screen's arguments) with its ranking from the server. */
@HiltViewModel
class ChallengeDetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val challengeRepository: ChallengeRepository,
    val challengeDelegate: ChallengeJoinedDelegate,
) : ViewModel() {
    val code: String = savedStateHandle["code"] ?: ""
    val title = MutableStateFlow(savedStateHandle["title"] ?: "")
    val challengeType = MutableStateFlow<ChallengeType?>(null)
    val rankings = MutableStateFlow<List<ChallengeRanking>>(emptyList())
    /** Whether the user takes part: a book challenge's chooser then changes the book. */
    val isJoined = MutableStateFlow(false)

    /** The name of the active language, lowercased. */
    var language = ""
        private set

    /** Challenges that the screen opens, by code and title. */
    val openChallengeFlow = mutableEventFlow<Pair<String, String>>()

    init {
        viewModelScope.launch { challengeDelegate.chooserClosedFlow().collect { networkGetChallenge() } }
    }

    fun setLanguage(language: String) {
        this.language = language
    }

    /** Fetches the challenge and the first page of its ranking of all members. */
    fun networkGetChallenge() {
        viewModelScope.launch {
            runCatching {
                val challenge = challengeRepository.networkGetChallenge(code, null)
                title.value = challenge.displayTitle ?: challenge.title.orEmpty()
                challengeType.value = ChallengeType.entries.firstOrNull { it.value == challenge.challengeType }
                isJoined.value = challenge.participant != null
                rankings.value = challengeRepository.networkGetChallengeRanking(
                    code, LeaderboardMetric.AllMembers.key, challenge.language, null, null,
                ).map { ChallengeRanking(it.rank, it.score, it.scoreBehindLeader, it.profile, it.bookTitle, it.bookLanguage) }
            }
        }
    }
}

/** Tells the screens of the challenges that the user joined in the book-challenge chooser (by code and title), and when it closed. */
@Singleton
class ChallengeJoinedDelegate @Inject constructor() {
    private val joined = mutableEventFlow<Pair<String, String>>()

    fun challengeJoinedFlow(): Flow<Pair<String, String>> = joined

    fun challengeJoined(code: String, title: String) {
        joined.tryEmit(code to title)
    }

    private val closes = mutableEventFlow<Unit>()

    /** The chooser closed after a Join or a Change: the challenges' details and list fetch theirs again. */
    fun chooserClosedFlow(): Flow<Unit> = closes

    fun chooserClosed() {
        closes.tryEmit(Unit)
    }
}
