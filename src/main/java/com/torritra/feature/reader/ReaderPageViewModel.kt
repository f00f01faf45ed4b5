package com.torritra.feature.reader

import com.torritra.core.model.status.CardStatus
import com.torritra.core.common.util.TextNormalizer
import android.graphics.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.CardEntry
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.TooltipData
import com.torritra.core.ui.TooltipsController
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * A reader page's own state: its sentence with the words and cards on it, the word tapped and the
 * popups its taps ask for, the sentence's translation and notes, its CWTs, and its tooltips.
 */
@HiltViewModel
class ReaderPageViewModel @Inject constructor(
    internal val userSession: UserSessionViewModelDelegate,
    internal val tokenRepository: TokenRepository,
    internal val wordRepository: WordStatusRepository,
    internal val lessonRepository: LessonRepository,
    internal val translationRepository: TranslationRepository,
    internal val preferenceStore: PreferenceStore,
    internal val audioPlayer: AudioPlayer,
    internal val tutorial: TooltipsController,
) : ViewModel() {
    /** A tap's request for the word popup: the tapped [token], of [type], and the [tokens] it covers. */
    data class PopupRequest(
        val type: TokenType,
        val token: PhraseData.Token,
        val tokens: List<PhraseData.Token> = emptyList(),
    )

    /** A phrase of the page to show in the popup: the [selection], its [tokens]' words and [cwt]. */
    data class ShowPhrase(
        val selection: ReaderToken,
        val type: TokenType,
        val tokens: List<WordItem>,
        val cwt: TokenCwt?,
        val fromAudio: Boolean,
    )

    /** A tooltip to show over the page, at [constraintRect], with its text at [textRect]. */
    data class TooltipRequest(
        val tooltipData: TooltipData,
        val constraintRect: Rect,
        val textRect: Rect,
        val onDismissListener: () -> Unit,
    )

    val popupFlow = MutableSharedFlow<PopupRequest>(extraBufferCapacity = 1)
    val highlightItem = MutableStateFlow<HighlightItem?>(null)
    val highlightFlow: StateFlow<HighlightItem?> get() = highlightItem

    // The page (LessonPageLoader): its sentence, the lesson's words and cards on it
    val state = MutableStateFlow<LessonPage?>(null)
    val phraseData: StateFlow<PhraseData?> = state.map { it?.content }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val phraseState = MutableStateFlow<PhraseData?>(null)
    val audioButtonState: StateFlow<AudioButtonState> = state.map { if (it?.isLast == true) AudioButtonState.Lesson else AudioButtonState.Hidden }
        .stateIn(viewModelScope, SharingStarted.Eagerly, AudioButtonState.Hidden)
    val wordsFlow = MutableStateFlow<Map<String, WordItem>>(emptyMap())
    val cardsFlow = MutableStateFlow<Map<String, CardEntry>>(emptyMap())
    val cardEntries: Flow<Map<String, CardEntry>> get() = cardsFlow
    /** The page's counts of cards and new words below it, on the page that shows them. */
    val bottomButton: StateFlow<BottomButtonState> = combine(phraseData.filterNotNull(), cardsFlow, wordsFlow, ::bottomButtonState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, BottomButtonState.None)
    val locale: Locale get() = Locale.forLanguageTag(userSession.languageCode())
    val lessonId: Int get() = state.value?.lessonId ?: 0
    /** The lesson's id, as the sentence and CWT requests name it. */
    val courseId: Int get() = lessonId
    val languageId: String get() = userSession.languageCode()

    // The page's items: its cards and new words, with their CWTs, for the reader's list
    val isReady = MutableStateFlow(true)
    private val cwtEnabled = MutableStateFlow(false)
    private val mergeEnabled = MutableStateFlow(false)
    val shouldUpdate: StateFlow<Boolean> get() = cwtEnabled
    val mergedMeanings: Flow<Map<String, WordItem>> get() = wordsFlow
    val cwtMeanings: StateFlow<Map<String, TokenCwt>> = combine(phraseData.filterNotNull(), wordsFlow, cwtEnabled, ::Triple)
        .flatMapLatest { (page, words, enabled) -> if (enabled) flow { tokensCwts(this, words, page) } else flow { emit(emptyMap()) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    internal val cwtJobs = HashMap<String, Job>()
    val itemsFlow: Flow<List<VocabularyEntry>> = phraseData.filterNotNull().flatMapLatest { page ->
        combine(wordsFlow, cardsFlow, cwtMeanings, ::Triple).transformLatest { (words, cards, cwts) ->
            val phrases = flow { phrasesInPage(this, page, cards) }.first()
            emitSentenceTokens(this, words, cards, phrases, page, cwts)
        }
    }

    /** The page's items, as the page's collector reads them (ReaderPageFragmentPageCollector). */
    val queuesByChapter: Flow<List<VocabularyEntry>> get() = itemsFlow

    /** The locale of the meanings made from CWTs: the device's language. */
    fun cwtConfig(): String = Locale.getDefault().language

    // Actions of the page's words
    val limitReachedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val limitWordsFlow: Flow<Unit> get() = limitReachedEvents

    fun markKnown(wordPosition: Int, text: String) = viewModelScope.launch { runCatching { KnownWordAction(this@ReaderPageViewModel, wordPosition, text)() } }
    fun ignoreWord(wordPosition: Int, text: String) = viewModelScope.launch { runCatching { IgnoreWordAction(this@ReaderPageViewModel, wordPosition, text)() } }
    fun updateCardStatus(status: Int, text: String) = viewModelScope.launch { runCatching { CardUpdateStatusAction(this@ReaderPageViewModel, status, text)() } }
    fun addMeaning(word: WordItem, position: Int, text: String) = viewModelScope.launch { runCatching { AddMeaningAction(this@ReaderPageViewModel, word, position, text)() } }

    /** The page's Known and Ignore taps: the word selected last takes the status, or its card does when it has one. */
    fun markSelected(status: CardStatus): Job? {
        val token = selectedToken ?: return null
        return when {
            token.status == WordStatus.Card -> updateCardStatus(status.value, token.text)
            status == CardStatus.Known -> markKnown(courseId, token.text)
            else -> ignoreWord(courseId, token.text)
        }
    }

    /** The page's Save meaning tap: the word selected last is saved as a card with its first meaning. */
    fun addSelectedMeaning(): Job? {
        val token = selectedToken ?: return null
        val word = wordsFlow.value[TextNormalizer.normalize(token.text, locale)] ?: return null
        return addMeaning(word, courseId, token.text)
    }

    // The sentence's translation and notes
    val translationState = MutableStateFlow("")
    val translationFlow: StateFlow<String> get() = translationState
    internal val _translationState = MutableStateFlow("")
    val sentenceNoteFlow: StateFlow<String> get() = _translationState
    val selectedItem = MutableStateFlow<ReaderToken?>(null)

    /** No translation in the lesson's language: the sentence's first translation, once the sentences are loaded. */
    suspend fun showTranslationFallback(sentenceIndex: Int) {
        val loaded = lessonRepository.sentenceEdits(lessonId).sentences.value
        if (loaded == null) {
            runCatching { lessonRepository.loadSentences(lessonId, userSession.languageCode()) }
            return
        }
        loaded.find { it.index == sentenceIndex }?.translations?.firstOrNull { it.text.isNotBlank() }?.let { translationState.value = it.text }
    }

    // The page's image and its sentence audio
    val zoomScale = MutableStateFlow(1f)
    val imageStates get() = audioPlayer.uiState

    // Highlights and selection
    val highlightStyleFlow: Flow<LessonHighlightStyle> get() = preferenceStore.highlightStyle()
    val lessonHighlightStyle: Flow<LessonHighlightStyle> get() = preferenceStore.secondaryHighlightStyle()
    val highlightStyle = MutableStateFlow(LessonHighlightStyle.Default)
    val highlightsFlow: StateFlow<HighlightState> = combine(phraseData, highlightStyle, highlightItem) { page, style, selected ->
        HighlightState(page?.tokens.orEmpty().mapNotNull { token -> token.status?.let { HighlightItem.of(token, it) } }, selected?.token, style)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, HighlightState())
    val textFlow: StateFlow<String> = phraseData.map { page -> page?.tokens.orEmpty().joinToString("") { it.text + it.whitespace } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")
    val selectionFlow = MutableStateFlow<Pair<ReaderToken, ReaderToken>?>(null)
    val phraseHighlights: StateFlow<List<IndexedPhrase>> = combine(phraseData.filterNotNull(), cardsFlow) { page, cards -> phrasesTokens(page, cards) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    var selectedToken: ReaderToken? = null
    val pendingToken = MutableStateFlow<ReaderToken?>(null)
    val lastHighlight = MutableStateFlow<ReaderToken?>(null)
    val currentToken: ReaderToken? get() = selectedToken
    internal val _sharedEvents = Channel<ShowPhrase>(Channel.BUFFERED)

    fun updateLessonHighlightStyle(style: LessonHighlightStyle) {
        highlightStyle.value = style
    }

    fun toHighlightItem(token: ReaderToken) =
        HighlightItem.of(token, token.status ?: WordStatus.New) ?: HighlightItem(token, true, R.attr.colorSpace, R.attr.colorSpace, R.attr.colorTextDark, false)

    /** A tapped word is marked and asks for its popup; a saved word opens as a card. */
    fun selectToken(token: PhraseData.Token) {
        selectedToken = token
        highlightItem.value = toHighlightItem(token)
        popupFlow.tryEmit(
            PopupRequest(if (token.status == WordStatus.Card) TokenType.CardType else TokenType.WordType, token),
        )
    }

    /** The word of the page at [index] (its word index) is the one selected, from the text's selection. */
    fun updateToken(id: Int, index: Int, forceScroll: Boolean) {
        val token = phraseData.value?.tokens?.find { it.id == id && it.index == index } ?: return
        selectedToken = token
        selectionFlow.value = token to token
    }

    /** Both tokens name the same word of a phrase: the phrase of [phrase] holds [token]'s text. */
    fun matchesPhrase(phrase: ReaderToken, token: ReaderToken) = matchesToken(phrase, token)

    fun matchesToken(phrase: ReaderToken, token: ReaderToken) =
        token.startIndex >= phrase.startIndex && token.endIndex <= phrase.endIndex

    // Tooltips: the tutorial's steps on the page's words, and the first card
    internal val tooltipEvents = Channel<Pair<ReaderToken?, TooltipStep>>(Channel.BUFFERED)
    val tooltipSteps: Flow<Pair<ReaderToken?, TooltipStep>> = tooltipEvents.receiveAsFlow()
    val firstTorritraTooltip = MutableSharedFlow<Pair<ReaderToken, TooltipStep>>(extraBufferCapacity = 1)
    val tooltipRequests = MutableSharedFlow<TooltipRequest>(extraBufferCapacity = 1)

    fun shouldShowTooltip(step: TooltipStep) = tutorial.isEnabled().value && !tutorial.isTooltipShown(step)

    fun showTooltip(
        tooltipData: TooltipData,
        constraintRect: Rect,
        textRect: Rect,
        isTableLayout: Boolean,
        isDarkTheme: Boolean,
        editModeTooltip: Boolean,
        onDismissListener: () -> Unit,
    ) {
        // Each step shows once; it counts as seen when a page shows it (ReaderPageFragment.showTooltips)
        if (tutorial.isTooltipShown(tooltipData.step)) return
        tooltipRequests.tryEmit(TooltipRequest(tooltipData, constraintRect, textRect, onDismissListener))
    }

    init {
        viewModelScope.launch { collectCwtMeanings(cwtEnabled) }
        viewModelScope.launch { collectMergeMeanings(mergeEnabled) }
        viewModelScope.launch { collectCombined() }
        viewModelScope.launch { collectTooltips() }
        viewModelScope.launch { collectFirstTorritra() }
        viewModelScope.launch { firstTorritraTooltip.collect { tooltipEvents.send(it) } }
        viewModelScope.launch {
            _sharedEvents.receiveAsFlow().collect { phrase -> popupFlow.emit(PopupRequest(phrase.type, phrase.selection)) }
        }
    }
}
