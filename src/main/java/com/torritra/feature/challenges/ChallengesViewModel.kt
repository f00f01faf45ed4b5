/*
 * Holds the challenges list state for ChallengesFragment. Its init starts three long-running
 * collectors and one fetch. The list is fetched again on reload, after every join attempt, and
 * whenever the book-challenge chooser closes.
 */
package com.torritra.feature.challenges

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.ChallengeRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.challenge.Challenge
import com.torritra.core.model.language.Language
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The challenges of the active language, synced from the server, which the user joins. */
@HiltViewModel
class ChallengesViewModel @Inject constructor(
    val challengesRepository: ChallengeRepository,
    val repository: LanguageRepository,
    val profileRepository: ProfileRepository,
    private val profileStore: ProfileStore,
    challengeJoinedDelegate: ChallengeJoinedDelegate,
) : ViewModel() {
    /**
     * Starts as Empty until the first result arrives.
     */
    val uiState = MutableStateFlow<ChallengesUiState>(ChallengesUiState.Empty)

    /** The language that the user picked here; blank keeps the active one. */
    var selectedLanguage = Language(studyStats = null, intense = null)

    /**
     * Each collector runs in its own coroutine, because collect suspends. Putting them in one
     * coroutine would keep the later ones from starting.
     */
    init {
        viewModelScope.launch { observeChallengesRequest() }
        viewModelScope.launch { collectLanguageChanges() }
        // The chooser closes after a Join or a Change, so the list is fetched again to show the
        // new state.
        viewModelScope.launch { challengeJoinedDelegate.chooserClosedFlow().collect { networkChallengesRequest() } }
        reload()
    }

    /**
     * Suspends until the profile store emits, then takes the username of that first profile only.
     */
    suspend fun username(): String? = profileStore.profile().first().username

    fun reload() {
        viewModelScope.launch { networkChallengesRequest() }
    }

    fun joinChallenge(challenge: Challenge) {
        viewModelScope.launch {
            // runCatching absorbs a failed join, so the list is fetched again whether the join
            // succeeded or not.
            runCatching { joinChallengeRequest(challenge) }
            networkChallengesRequest()
        }
    }
}
