package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.data.LqAnalyticsValues.TorriTraCreatedLocation
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.WordItem
import com.torritra.core.player.AudioPlayer
import com.torritra.core.token.TokenControllerDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.torritra.feature.reader.stats.LessonCompleteDealBlueFragmentArgs as LessonCompleteDealBlueArgs
import com.torritra.core.datastore.PreferenceStore as AppPreferences
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.common.util.whileSubscribedStarted as defaultSharingStarted
import com.torritra.core.ui.TooltipsController
import com.torritra.core.premium.delegate.UpgradeDelegate
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.data.repository.WordStatusRepository

@HiltViewModel
class LessonCompleteDealBlueViewModel @Inject constructor(
    tooltipsController: TooltipsController,
    private val lessonRepository: LessonRepository,
    private val wordRepository: WordStatusRepository,
    private val cardRepository: TokenRepository,
    private val ttsController: AudioPlayer,
    private val preferenceStore: AppPreferences,
    userSessionViewModelDelegate: UserSessionViewModelDelegate,
    tokenControllerDelegate: TokenControllerDelegate,
    upgradePopupDelegate: UpgradeDelegate,
    savedStateHandle: SavedStateHandle
) : ViewModel(),
    TooltipsController by tooltipsController,
    UserSessionViewModelDelegate by userSessionViewModelDelegate,
    UpgradeDelegate by upgradePopupDelegate,
    TokenControllerDelegate by tokenControllerDelegate {
    private val args: LessonCompleteDealBlueArgs
    private val lessonIdFlow: StateFlow<Int>

    init {
        // Both checks are needed: the key may be absent, or present but holding null; either way
        // construction fails.
        if (!savedStateHandle.contains("lessonId")) {
            throw IllegalArgumentException("Required argument \"lessonId\" is missing and does not have an android:defaultValue")
        }
        val lessonId = savedStateHandle.get<Int>("lessonId")
            ?: throw IllegalArgumentException("Argument \"lessonId\" of type integer does not support null values")
        args = LessonCompleteDealBlueArgs.fromSavedStateHandle(savedStateHandle)
        // Seeded with the value just read, so the token flows get an id right away and follow
        // later changes to the saved "lessonId".
        lessonIdFlow = savedStateHandle.getStateFlow("lessonId", lessonId)
    }

    /** The words ignored on this page, which leave its list. */
    private val handled = MutableStateFlow(emptySet<String>())
    /** The most popular meaning of each word of the page, fetched as the words show, which a card made here takes. */
    private val meanings = MutableStateFlow(emptyMap<String, TokenMeaning>())

    /**
     * Conflated channels keep only the latest unsent signal, so repeated taps before the screen
     * collects produce one event, and a signal sent with no collector is held until one
     * subscribes.
     */
    private val navigateChannel = Channel<Unit>(Channel.CONFLATED)
    val navigateFlow = navigateChannel.receiveAsFlow()

    private val removeChannel = Channel<Unit>(Channel.CONFLATED)
    val removeFlow = removeChannel.receiveAsFlow()

    /**
     * Null until the first repository emission, which tells "not loaded" apart from an empty list.
     */
    val tokenWords: StateFlow<List<WordItem>?> =
        lessonIdFlow.flatMapLatest { id ->
            combine(lessonRepository.getTokenWords(id), handled, meanings) { list, done, found ->
                list.filter { it.term !in done }.filter {
                    // Keeps only the lesson's new (blue) words, the ones that this page deals with;
                    // all other statuses are dropped from this list.
                    it.status == WordStatus.New.value
                }.map { word -> found[word.term]?.let { word.copy(meanings = listOf(it)) } ?: word }
            }
        }.stateIn(viewModelScope, defaultSharingStarted, null)

    val tokenCards: StateFlow<List<String>?> =
        lessonIdFlow.flatMapLatest { id ->
            lessonRepository.getTokenCards(id)
        }.stateIn(viewModelScope, defaultSharingStarted, null)

    private val upgradeChannel = Channel<Unit>(Channel.CONFLATED)
    val upgradeFlow = upgradeChannel.receiveAsFlow()

    private val _events = MutableSharedFlow<Unit>()
    val events: SharedFlow<Unit> = _events.shareIn(viewModelScope, defaultSharingStarted)

    /** A word of the page whose popup is asked for, with its kind. */
    private val tokenPopupRequests = Channel<Pair<String, TokenType>>(Channel.CONFLATED)
    val lastCapturedExample: Flow<Pair<String, TokenType>> = tokenPopupRequests.receiveAsFlow()
    val closeHandler = CloseHandler()
    private val statsLoaded = AtomicBoolean(false)

    /** The page's way out, without finishing the lesson. */
    class CloseHandler {
        private val requests = Channel<Unit>(Channel.CONFLATED)
        fun closeRequests(): Flow<Unit> = requests.receiveAsFlow()
        fun close() {
            requests.trySend(Unit)
        }
    }

    /**
     * Reads false until the preference flow first emits.
     */
    val moveKnown: StateFlow<Boolean> =
        preferenceStore.moveKnownFlow().mapLatest { it }.stateIn(
            viewModelScope,
            defaultSharingStarted,
            false
        )

    init {
        // Keeps tokenCards subscribed for as long as the view model lives
        viewModelScope.launch {
            // Without this collector tokenCards could stop upstream and keep a stale or null
            // value, which navigate() reads synchronously.
            tokenCards.collectLatest { }
        }
        viewModelScope.launch {
            tokenWords.collect { words ->
                words.orEmpty().filter { it.meanings.isEmpty() && it.term !in meanings.value }.forEach { word ->
                    runCatching { wordRepository.translate(activeLanguage(), word.term).meanings.firstOrNull() }
                        .getOrNull()?.let { meaning -> meanings.update { it + (word.term to meaning) } }
                }
            }
        }
    }

    /**
     * Fetches the lesson again, so that the words that a screen opened here (the word popup)
     * changed show their statuses. The first call, as the page opens, finds the lesson just read
     * and fetches nothing unless [forceRefresh].
     */
    fun getStatsCollections(forceRefresh: Boolean) {
        if (!statsLoaded.getAndSet(true) && !forceRefresh) return
        viewModelScope.launch { lessonRepository.fetchLesson(activeLanguage(), args.lessonId).collect { } }
    }

    /** Opens the word popup of [word]. */
    fun onTokenClicked(word: WordItem) {
        tokenPopupRequests.trySend(word.term to TokenType.WordType)
    }

    fun onAddMeaning(word: WordItem) {
        viewModelScope.launch {
            val account = profileAccount.first()
            // A null wordsLimit counts as zero, so a non-premium account with no limit set always
            // gets the upgrade prompt instead of a new card.
            if (account.wordsUsed >= (account.wordsLimit ?: 0) && !isPremium()) {
                // Over the TorriTra limit: show the upgrade prompt instead of creating a card
                upgradeChannel.trySend(Unit)
            } else {
                // Only the first meaning is used; a word with no meanings creates nothing and
                // sends no event.
                val meaning = word.meanings.firstOrNull()
                if (meaning != null) {
                    cardRepository.createCard(
                        args.lessonId,
                        activeLanguage(),
                        word.term,
                        meaning,
                        CardStatus.New.value,
                        "",
                        TorriTraCreatedLocation.PagingPrompt.value,
                        false
                    )
                    // The word leaves the page's new words as a card
                    handled.value += word.term
                }
            }
        }
    }

    /**
     * The last argument is a fixed source label sent with the status change. An ignored word
     * leaves the list, so it does not move to known with the rest.
     */
    fun onIgnore(word: WordItem) {
        viewModelScope.launch {
            wordRepository.updateWordStatus(
                activeLanguage(),
                args.lessonId,
                word.term,
                WordStatus.Ignored.value,
                "Deal with blue word pop up"
            )
            handled.value += word.term
        }
    }

    fun onTtsClicked(text: String) {
        viewModelScope.launch {
            ttsController.speak(activeLanguage(), text, true)
        }
    }

    /**
     * Sends removeFlow while lesson cards are still loaded (non-empty) and navigateFlow only when
     * there are none, so a null value before the first load also navigates.
     */
    fun navigate() {
        viewModelScope.launch {
            // The words left new move to known as the lesson completes, when the setting says so
            val remaining = tokenWords.value.orEmpty()
            if (remaining.isNotEmpty() && preferenceStore.moveKnownFlow().first()) {
                wordRepository.updateWordsStatus(activeLanguage(), args.lessonId, remaining.map { it.wordId }, WordStatus.Known.value)
            }
            if (!tokenCards.value.isNullOrEmpty()) {
                removeChannel.send(Unit)
            } else {
                navigateChannel.send(Unit)
            }
        }
    }

    private fun activeLanguage() = currentLanguageCode
}
