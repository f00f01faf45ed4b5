package com.torritra.feature.challenges.bookchallenge

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.ChallengeRepository
import com.torritra.core.network.result.ResultChallenge
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.UpgradeReason
import com.torritra.feature.challenges.ChallengeJoinedDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The book-challenge chooser: the language's book challenge that runs now, the book (one of the
 * user's courses) chosen for it, and joining with it or, once joined ("isJoined"), changing it.
 */
@HiltViewModel
class BookChallengeChooserParentViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val challengesRepository: ChallengeRepository,
    val userSession: UserSessionViewModelDelegate,
    val analytics: AnalyticsTracker,
    private val challengeJoinedDelegate: ChallengeJoinedDelegate,
) : ViewModel() {
    val joinState = JoinState(savedStateHandle["isJoined"] ?: false)
    val challengeState = MutableStateFlow<ResultChallenge?>(null)
    internal val bookState = BookChallengeChooserDelegate()
    val fileBytes = MutableStateFlow<ByteArray?>(null)
    val loading = MutableStateFlow(false)
    val upgradeRequests = mutableEventFlow<UpgradeReason>()

    init {
        viewModelScope.launch { runCatching { loadBookChallengeState() } }
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    fun showUpgrade(reason: UpgradeReason) {
        upgradeRequests.tryEmit(reason)
    }

    /** Opens the challenge joined, through the screen of the challenge that opened the chooser. */
    fun openChallenge(code: String?, title: String?) = challengeJoinedDelegate.challengeJoined(code.orEmpty(), title.orEmpty())

    fun dismiss() = bookState.dismiss()

    data class JoinState(val isJoined: Boolean)
}

/** The chooser's state: the book chosen, as a course or a file; and its closing. */
internal class BookChallengeChooserDelegate {
    private val state = MutableStateFlow(BookChallengeState())
    private val dismissEvents = mutableEventFlow<Unit>()

    fun uiState(): StateFlow<BookChallengeState> = state

    fun updateState(newState: BookChallengeState) {
        state.value = newState
    }

    fun dismiss() {
        dismissEvents.tryEmit(Unit)
    }
}

/** The book chosen: a course ([collectionId]) of one of the [BookCourseType]s, or a file. */
internal data class BookChallengeState(
    val collectionId: Int? = null,
    val courseType: BookCourseType? = null,
    val fileName: String? = null,
)
