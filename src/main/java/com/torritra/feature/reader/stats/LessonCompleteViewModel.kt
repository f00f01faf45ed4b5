package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.common.util.DispatcherProvider
import com.torritra.core.data.repository.LessonDataSource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.data.repository.PurchaseRepository
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.lesson.LessonStats
import com.torritra.core.model.library.LessonInfo
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.WordItem
import com.torritra.core.network.ApiService
import com.torritra.core.network.result.ResultLessonStats
import com.torritra.core.session.LessonStatusStore
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.reader.LessonReferenceFlow
import com.torritra.feature.reader.rating.RatingsPopupDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

/**
 * The end of a lesson: sends its completion to the server (when the reader finished it), then shows its
 * stats and the next lesson, which opens, or is bought (a subscriber's purchase; others are led to the
 * premium path) when it is still for sale.
 */
@HiltViewModel
class LessonCompleteViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val lessonRepository: LessonRepository,
    internal val playlistRepository: PlaylistRepository,
    internal val userPreferences: ProfileStore,
    dispatchers: DispatcherProvider,
    private val ratingsPopupDelegate: RatingsPopupDelegate,
    private val applicationScope: CoroutineScope,
    internal val lessonDataSource: LessonDataSource,
    internal val purchaseRepository: PurchaseRepository,
    internal val apiService: ApiService,
    internal val settings: LanguageSettings,
    internal val appPreferences: PreferenceStore,
    internal val cardRepository: TokenRepository,
    internal val lessonStatusStore: LessonStatusStore,
    private val userSession: UserSessionViewModelDelegate,
) : ViewModel() {
    private val args = LessonCompleteFragmentArgs.fromSavedStateHandle(savedStateHandle)
    val lessonId = args.lessonId
    internal val dispatcher = dispatchers.main
    internal val profileStore: ProfileStore get() = userPreferences

    /** The completed lesson with its next lesson; null until it is fetched. */
    internal val lessonState = MutableStateFlow<LessonIndex?>(null)
    val currentLesson: StateFlow<LessonIndex?> get() = lessonState
    /** The lessons that the completion's answer suggests, and the first of them, offered when the course has no next lesson. */
    private val suggestions = MutableStateFlow<List<LessonCard>?>(null)
    val nextLessonInfo: StateFlow<LessonCard?> = suggestions.transform { lessonCompleteNext(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val playlistCount = MutableStateFlow(0)
    internal val goals = MutableStateFlow<UserGoals?>(null)
    private val words = MutableStateFlow<List<WordItem>?>(null)
    /** What the server counted of the lesson since its stats started: read once, when the lesson is first shown. */
    private val serverStats = MutableStateFlow<ResultLessonStats?>(null)

    /** The card status that the screen's card changes keep; null keeps the card's own. */
    internal val extendedStatus: Int? = null
    /** The user is a subscriber, who buys a lesson for sale at once. */
    internal val enabledState = MutableStateFlow(false)
    private val purchase = MutableStateFlow(PurchaseState.None)
    val purchaseState: StateFlow<PurchaseState> = purchase
    val liked = MutableStateFlow(false)
    /** Whether the lesson counts in the user's stats, as the screen's switch sets it. */
    val lessonStatEnabled = MutableStateFlow(true)

    /** A next lesson that is for sale and not yet the user's. */
    val isPremiumLesson: StateFlow<Boolean> =
        LessonReferenceEnabledFlow(LessonReferenceFlow(LessonReferenceFlowMap(LessonReferenceFlow(lessonState.map { it?.takeIf { index -> index.reference != null } }))))
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val cards: Flow<List<Card>> = words.map { list -> list.orEmpty().filter { it.status == WordStatus.Card.value }.map { Card(it.term) } }
    private val newWords: Flow<List<Card>> = words.map { list -> list.orEmpty().filter { it.status == WordStatus.New.value }.map { Card(it.term) } }
    private val stats: Flow<LessonStats?> = combine(words, cards, newWords, serverStats) { list, lessonCards, lessonWords, counted ->
        list?.let { LessonStats(lessonCards.size.toDouble(), lessonWords.size.toDouble(), counted?.knownWords ?: 0.0) }
    }

    val statsUiState: StateFlow<LessonStatsState?> = combine(lessonState, stats, cards, newWords, goals) { lesson, lessonStats, lessonCards, lessonWords, userGoals ->
        lesson?.let { lessonStatsUiState(it, lessonStats, lessonCards, lessonWords, userGoals) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val cardsUiState: StateFlow<CardsUiState> = combine(stats.filterNotNull(), cards) { lessonStats, lessonCards -> lessonCardsUiState(lessonStats, lessonCards, this) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, CardsUiState.Loading)
    val wordsUiState: StateFlow<WordsUiState> = combine(stats.filterNotNull(), newWords) { lessonStats, lessonWords -> lessonWordsUiState(lessonStats, lessonWords, this) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, WordsUiState.Loading)
    val nextLessonUiState: StateFlow<NextLessonUiState> = combine(lessonState.filterNotNull(), nextLessonInfo) { lesson, card ->
        nextLessonTileUiState(lesson, lesson.nextLesson?.let { lessonRepository.lessonInfo(it.id) }, card)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, NextLessonUiState.Loading(0))
    val lessonUiState: StateFlow<LessonState?> = lessonState.map { it?.let { lesson -> lessonUiState(lesson, lesson.wordsRead) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    internal val nextLessonEvents = Channel<LessonReference?>(Channel.CONFLATED)
    val nextLesson = nextLessonEvents.receiveAsFlow()
    internal val playlistEvents = Channel<Pair<Int, String>>(Channel.CONFLATED)
    val addToPlaylist = playlistEvents.receiveAsFlow()
    internal val playlistUpdateEvents = Channel<Triple<Int, String, Boolean>>(Channel.CONFLATED)
    val playlistUpdate = playlistUpdateEvents.receiveAsFlow()
    private val buyLessonEvents = Channel<Int>(Channel.CONFLATED)
    /** The lesson to buy: the screen opens the premium path (the upgrade screen). */
    val buyLesson = buyLessonEvents.receiveAsFlow()

    internal val lessonNavigator = LessonNavigator()
    val resumeHandler = ResumeHandler()
    val tokenController = TokenController()

    /** Opens a lesson that the screen leads to, as the next lesson opens. */
    inner class LessonNavigator {
        fun openLesson(lesson: LessonInfo?) {
            nextLessonEvents.trySend(lesson?.let { LessonReference(id = it.id, collectionTitle = null, isTaken = true, status = null, title = it.title, image = it.imageUrl) })
        }
    }

    /** Each return to the screen: the language's settings and progress read again, and the lesson fetched again, so that changes made meanwhile show. */
    inner class ResumeHandler {
        fun onResumed() {
            viewModelScope.launch {
                refreshLanguageSettings()
                refreshStatusesOffline()
                if (lessonState.value != null) lessonById(flowOf(lessonId)).first().let { loadLesson(it as Lesson) }
            }
        }
    }

    /** The word popup of the screen's words: a word asks for it, and [close] takes it down again. */
    class TokenController {
        private val popups = Channel<WordItem>(Channel.CONFLATED)
        val tokenPopup: Flow<WordItem> = popups.receiveAsFlow()
        private val closes = Channel<Unit>(Channel.CONFLATED)
        val closeEvents: Flow<Unit> = closes.receiveAsFlow()
        fun show(word: WordItem) {
            popups.trySend(word)
        }
        fun close() {
            closes.trySend(Unit)
        }
    }

    init {
        viewModelScope.launch {
            if (args.isCompleted) {
                // The lesson's stats start before the completion, which counts its words as read
                runCatching { saveLessonStats() }
                try {
                    suggestions.value = lessonRepository.completeLesson(lessonId, settings.getLanguageCode()).moreLessons.orEmpty()
                        .map { LessonCard(it.id ?: 0, it.title, settings.getLanguageCode(), it.status, it.image, it.source) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                refreshStatuses()
            }
            // Fetched again after the completion, so that the stored words show their statuses now
            languageLessons(flowOf(lessonId)).first().let { loadLesson(it as Lesson) }
        }
        viewModelScope.launch { lessonRepository.getTokenWords(lessonId).collect { words.value = it } }
        viewModelScope.launch { collectLessonState(this@LessonCompleteViewModel) }
        viewModelScope.launch { collectLessonInfo() }
        viewModelScope.launch { setEnabledState(userSession.isPremium()) }
        viewModelScope.launch {
            runCatching { playlistLessons(flowOf(lessonId)).collect { playlistCount.value = it.size } }.onFailure { it.printStackTrace() }
        }
    }

    /** Builds the lesson's state: its next lesson with the next lesson's details, and what the server counted of it. */
    private suspend fun loadLesson(lesson: Lesson) {
        val language = settings.getLanguageCode()
        val next = lesson.nextLesson
        if (serverStats.value == null) serverStats.value = runCatching { apiService.lessonStats(language, lessonId) }.getOrNull()
        if (next != null) runCatching { com.torritra.feature.reader.stats.nextLessonInfo(lessonRepository.lessonInfo(next.id), this, next.id) }
        val details = if (next != null) lessonRepository.lessonInfo(next.id)
        else lessonRepository.lessonInfo(lessonId) ?: runCatching { lessonRepository.fetchLessonInfo(lessonId, language) }.getOrNull()
        lessonState.value = LessonIndex(
            id = lesson.id, title = lesson.title, reference = next, lessonReference = details,
            wordsRead = serverStats.value?.readWords?.toInt() ?: 0, listeningTime = serverStats.value?.listeningTime?.toInt() ?: 0,
            hasTranslation = lesson.translation != null,
        )
    }

    internal fun setPurchaseState(state: PurchaseState) {
        purchase.value = state
    }

    fun onNextLessonClicked() {
        viewModelScope.launch { nextLessonClicked() }
    }

    fun onPlaylistUpdate() {
        viewModelScope.launch { playlistUpdated() }
    }

    fun removeLessonFromPlaylist(lessonId: Int, playlistTitle: String) {
        viewModelScope.launch { removeLessonFromPlaylistInternal(playlistTitle, lessonId) }
    }

    /** Gives the lesson a rose. */
    fun updateLike() {
        viewModelScope.launch {
            try {
                lessonRepository.giveRose(lessonId, settings.getLanguageCode())
                liked.value = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Counts the lesson in the user's stats again from now on, or no longer. */
    fun updateLessonStat(enabled: Boolean) {
        lessonStatEnabled.value = enabled
        viewModelScope.launch {
            try {
                if (enabled) saveLessonStats() else removeLessonStat()
            } catch (e: Exception) {
                e.printStackTrace()
                lessonStatEnabled.value = !enabled
            }
        }
    }

    /** Opens the word popup of [word], one of the screen's cards or new words. */
    fun onWordClicked(word: Card) {
        tokenController.show(WordItem(word.term, word.status))
    }

    /** Sets the card of [term] to [status] (CardStatus.value). */
    fun onCardStatusUpdated(term: String, status: Int) {
        viewModelScope.launch {
            runCatching { onCardUpdateStatus(this@LessonCompleteViewModel, term, status) }.onFailure { it.printStackTrace() }
            lessonById(flowOf(lessonId)).first().let { loadLesson(it as Lesson) }
        }
    }

    /**
     * Buys the lesson for sale: a subscriber at once, through the server; anyone else is led to the
     * premium path. [languageCode], [locale] and [token] are the purchase's, as the screen asks it.
     */
    internal fun premiumLessonPurchaser(languageCode: String, price: Int, locale: String, token: String?, lessonId: Int) {
        if (!enabledState.value) {
            buyLessonEvents.trySend(lessonId)
            return
        }
        viewModelScope.launch {
            try {
                buyLesson(this@LessonCompleteViewModel, lessonId, price)
            } catch (e: Exception) {
                e.printStackTrace()
                setPurchaseState(PurchaseState.Error)
            }
        }
    }

    /**
     * Counts the lesson for the rating popup, which may ask when the user leaves the lesson (true),
     * not on the way to the next one. The app's scope, as the screen is popped at once.
     */
    fun onExit(toHome: Boolean) {
        applicationScope.launch { ratingsPopupDelegate.lessonCompleted(toHome) }
    }
}

/** Follows the daily goal that the user set, for the stats of the lesson's [language]. */
internal suspend fun lessonCompleteStatsCollector(language: String, viewModel: LessonCompleteViewModel) {
    viewModel.appPreferences.dailyGoal().collect { saved -> viewModel.goals.value = UserGoals(DailyGoal.entries.firstOrNull { it.name == saved }) }
}

/** The active language as the complete screen's pieces read it: read once from the profile, and again when refreshed. */
class LanguageSettings @Inject constructor(private val profileStore: ProfileStore) {
    private var languageCode: String? = null

    suspend fun getLanguageCode(): String = languageCode ?: profileStore.activeLanguage().also { languageCode = it }

    suspend fun refreshSettings() {
        languageCode = profileStore.activeLanguage()
    }
}
