package com.torritra.feature.challenges.bookchallenge

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.ChallengeRepository
import com.torritra.core.data.repository.ImportRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.network.result.ResultChallenge
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.UpgradeReason
import com.torritra.feature.challenges.ChallengeJoinedDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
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
    val importRepository: ImportRepository,
    val profileStore: ProfileStore,
) : ViewModel() {
    val joinState = JoinState(savedStateHandle["isJoined"] ?: false)
    val challengeState = MutableStateFlow<ResultChallenge?>(null)
    internal val chooserDelegate = BookChallengeChooserDelegate()
    internal val bookState get() = chooserDelegate
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val toastMessages = mutableEventFlow<String>()
    val messages = Messages(toastMessages)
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

    /** Closes the chooser after a Join or a Change, which the challenges' screens fetch again. */
    fun dismiss() {
        challengeJoinedDelegate.chooserClosed()
        bookState.dismiss()
    }

    /** The sheet is gone: the next one starts with no book chosen. */
    fun clear() = chooserDelegate.clear()

    /** Imports the file chosen as a book, then joins (or changes) with it. */
    fun importFile() {
        viewModelScope.launch(dispatcher) { importBookFile() }
    }

    /** The texts that the sheet shows as toasts. */
    class Messages(private val toasts: MutableSharedFlow<String>) {
        fun showMessage(message: String) {
            toasts.tryEmit(message)
        }
    }

    data class JoinState(val isJoined: Boolean)
}

/**
 * The chooser's state: the book chosen, as a course or a file; and what its page asks the sheet to
 * do (open a course type's courses or the file picker, go back, confirm, close).
 */
internal class BookChallengeChooserDelegate {
    private val state = MutableStateFlow(BookChallengeState())
    private val courseTypes = mutableEventFlow<BookCourseType>()
    private val backs = mutableEventFlow<Unit>()
    private val dismissEvents = mutableEventFlow<Unit>()
    private val filePicks = mutableEventFlow<Unit>()
    private val confirms = mutableEventFlow<Unit>()
    private val shares = mutableEventFlow<Pair<String, String>>()

    fun uiState(): StateFlow<BookChallengeState> = state

    fun chooserState(): StateFlow<BookChallengeState> = state

    fun updateState(newState: BookChallengeState) {
        state.value = newState
    }

    fun selectedCourseType(): Flow<BookCourseType> = courseTypes

    fun backEvents(): Flow<Unit> = backs

    fun dismissEvents(): Flow<Unit> = dismissEvents

    fun filePickerEvents(): Flow<Unit> = filePicks

    fun confirmEvents(): Flow<Unit> = confirms

    fun shareChallengeEvents(): Flow<Pair<String, String>> = shares

    /** A course type was picked: its courses open, or the file picker for a file. */
    fun selectCourseType(courseType: BookCourseType) {
        if (courseType == BookCourseType.File) filePicks.tryEmit(Unit) else courseTypes.tryEmit(courseType)
    }

    fun back() {
        backs.tryEmit(Unit)
    }

    fun confirm() {
        confirms.tryEmit(Unit)
    }

    fun dismiss() {
        dismissEvents.tryEmit(Unit)
    }

    fun clear() {
        state.value = BookChallengeState()
    }
}

/** The book chosen: a course ([collectionId]) of one of the [BookCourseType]s, or a file. */
internal data class BookChallengeState(
    val collectionId: Int? = null,
    val courseType: BookCourseType? = null,
    val fileName: String? = null,
)
