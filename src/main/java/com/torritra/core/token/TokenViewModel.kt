package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.data.repository.DictionaryRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.TokenRelatedPhrases
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.MeaningsResult
import com.torritra.core.model.token.PopularMeanings
import com.torritra.core.model.token.TagsResult
import com.torritra.core.model.token.TokenMeaningState
import com.torritra.core.model.token.TokenRelatedPhrase
import com.torritra.core.model.token.TokenTranslations
import com.torritra.core.player.AudioPlayer
import com.torritra.core.player.PlayerControllerImpl
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.TooltipData
import com.torritra.core.ui.TooltipsController
import android.graphics.Rect
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Provider
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import com.torritra.core.model.token.GrammarTagsResult
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import com.torritra.core.common.util.TextNormalizer
import java.util.Locale

/**
 * The word popup. The word's state ([tokenState]: its card, or the word with the meanings users
 * gave it, or a new word or phrase) is read as [selectedTokenFlow] says and read again after each
 * change; the popular meanings, the sentence's translation (CWT), dictionaries, locales, tags and
 * related phrases are loaded beside it. The changes (a card with a meaning, the status, hints,
 * tags, notes) go to the server and are told to the screens through [controller].
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class TokenViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: TokenRepository,
    internal val cardRepository: CardRepository,
    internal val userSession: UserSessionViewModelDelegate,
    val controller: TokenControllerDelegate,
    internal val profileStore: ProfileStore,
    internal val preferenceStore: PreferenceStore,
    internal val localeStore: UtilStore,
    internal val dictionaryRepository: DictionaryRepository,
    internal val translationRepository: TranslationRepository,
    internal val wordStatusRepository: WordStatusRepository,
    internal val expressionsRepository: LanguageRepository,
    internal val player: PlayerControllerImpl,
    audioPlayer: AudioPlayer,
    internal val tutorialPreferences: TooltipsController,
    internal val appScope: CoroutineScope,
    internal val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    val args: TokenFragmentArgs = TokenFragmentArgs.fromSavedStateHandle(savedStateHandle)
    val popupData = MutableStateFlow(args.popupData)
    val viewState = MutableStateFlow(args.popupData.viewState)

    // The stores and repositories under the names that the popup's pieces give them.
    internal val tokenRepository get() = repository
    /** Where the notes and the card's status are read and kept: the user's cards on the server. */
    internal val tokenCacheDao: TokenRepository get() = repository
    internal val wordRepository get() = repository
    internal val grammarRepository get() = repository
    internal val languageTagsStore get() = repository
    internal val meaningsRepository get() = translationRepository
    internal val selectedLanguageRepository get() = userSession
    internal val preferences get() = preferenceStore
    internal val tooltipsController get() = tutorialPreferences
    internal val popupSettings get() = controller
    internal val coroutineScope get() = appScope
    internal val dispatcher get() = ioDispatcher
    internal val settings get() = this
    internal val strings get() = this
    internal val syncManager get() = this
    internal val dataRepository get() = this
    internal val networkErrorHandler get() = this
    internal val popupArgs get() = args
    internal val lessonInfo get() = args
    internal val course get() = args
    internal val popupState: StateFlow<TokenPopupData> get() = popupData
    internal val lessonFlow: StateFlow<TokenPopupData> get() = popupData
    internal val tutorialProgressStoreProvider = Provider { flowOf(tutorialPreferences.isTooltipShown(TooltipStep.UpdateStatusHighlight)) }

    /** Asks for the word's state again, after a change here or elsewhere. */
    private val refreshes = MutableStateFlow(0)

    /** The word's state: its card, the word with its meanings, or a new word or phrase; null until read. */
    val tokenState: StateFlow<TokenMeaningState?> = combine(popupData, refreshes) { data, _ -> data }
        .flatMapLatest { data -> flow { selectedTokenFlow(this, data) }.catch { failed(it) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    internal val meaningFlow: Flow<TokenMeaningState?> get() = tokenState
    internal val selectedToken get() = tokenState
    /** The popup's word, as the notes and the status read it. */
    internal val uiState get() = tokenState
    internal val uiStateToken = TokenStateHolder(tokenState)
    internal val meaningState get() = uiStateToken

    // Statuses of what the popup loads.
    val meaningsStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val dictionariesStatus = MutableStateFlow(DataResource.Status.LOADING)
    /** The dictionaries' and locales' status. */
    internal val _status = MutableStateFlow(DataResource.Status.LOADING)
    internal val _popularMeaningsStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val _loadingPopular get() = _popularMeaningsStatus
    internal val _languageTagsStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val tagsStatus: StateFlow<DataResource.Status> get() = _languageTagsStatus
    /** The word's state is read: the content shows, else the loading view. */
    internal val status: Flow<DataResource.Status> =
        tokenState.map { if (it == null) DataResource.Status.LOADING else DataResource.Status.SUCCESS }
    internal val dataStatus get() = status

    // The meanings: other users' (popular), the sentence's translation (CWT), the pinned first.
    internal val _popularMeanings = MutableStateFlow<PopularMeanings?>(null)
    internal val meaningsState: StateFlow<MeaningsResult?> get() = _popularMeanings
    private val _tokenCwtState = MutableStateFlow<TokenCwt?>(null)
    internal val _cwtState get() = _tokenCwtState
    internal val tokenCwt: StateFlow<TokenCwt?> get() = _tokenCwtState
    /** A translation kept for the word while it has no card; none is made here. */
    internal val tmpJsCwt = MutableStateFlow<MeaningsResult?>(null)
    /** Whether the sentence's translation counts as a meaning (the CWT setting). */
    internal val includeJsCwt: StateFlow<Boolean?> = preferenceStore.cwtMeaningsEnabled().stateIn(viewModelScope, SharingStarted.Eagerly, null)
    internal val mergeMeanings = MutableStateFlow(false)
    internal val statusBarVisible = MutableStateFlow(true)
    private val _translationStatus = MutableStateFlow(DataResource.Status.LOADING)
    private val _tokenTranslationStatus = MutableStateFlow(DataResource.Status.LOADING)
    private val _translationsState = MutableStateFlow<TokenTranslations?>(null)
    private val _meaningState = MutableStateFlow<TokenMeaning?>(null)
    /** The popup's word and the locale of its popular meanings. */
    private val searchQuery = MutableStateFlow("" to "")
    internal val searchTermFlow: Flow<Pair<String, String>> get() = searchQuery

    /** The popup's data, and whether its sentence's translation (CWT) is to be fetched. */
    internal val popupFlow: Flow<Pair<TokenPopupData, Boolean>> =
        combineTransform(popupData, includeJsCwt) { data, cwt -> TokenAndCwtCollector()(this, data, cwt == true) }

    /** The popular meanings' locales: the user's dictionary locales and the one chosen. */
    internal val localesState = MutableStateFlow<Pair<List<String>, String>>(emptyList<String>() to "")
    internal val popularMeaningsLocales: Flow<Triple<List<String>, List<String>, String>> =
        combine(_popularMeanings.map { it?.meanings.orEmpty().mapNotNull { meaning -> meaning.locale }.distinct() }, localesState) { meanings, locales ->
            localesSelected(meanings, locales)
        }

    /** What the popup lists: the meanings to pick from, after the card's own. */
    internal val uiData: Flow<TokenUiData> = flow {
        combineTransform(
            arrayOf(popupData, tokenState.filterNotNull(), _popularMeanings, localesState.map { it.first }, _tokenCwtState.filterNotNull(), statusBarVisible, mergeMeanings),
            this@TokenViewModel,
        )
    }
    /** The meanings that users gave the word, most popular first, that its card hasn't. */
    val meanings: StateFlow<List<TokenMeaning>> = uiData.map { it.meaningsList }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /** The meaning that the collapsed popup shows first. */
    internal val selectedMeaning = MutableStateFlow<TokenMeaning?>(null)
    internal val meaningEvents = MutableSharedFlow<Triple<String, TokenMeaning, String>>(extraBufferCapacity = 1)

    // Dictionaries and locales.
    internal val dictionariesState = MutableStateFlow<Pair<TokenType, List<DictionaryData>>>(TokenType.WordType to emptyList())
    internal val dictionaries: StateFlow<Pair<TokenType, List<DictionaryData>>> get() = dictionariesState
    internal val dictionaryClicks = MutableSharedFlow<Pair<String, DictionaryData>>(extraBufferCapacity = 1)
    internal val _availableDictionaries = MutableStateFlow<List<DictionaryData>>(emptyList())
    internal val _availableLocales = MutableStateFlow<List<DictionaryLocale>>(emptyList())
    internal val locales: StateFlow<List<DictionaryLocale>> get() = _availableLocales
    internal var activeDictionariesJob: Job? = null

    // Related phrases: the user's cards whose terms hold the word.
    private val _relatedPhrasesState = MutableStateFlow<TokenRelatedPhrases?>(null)
    internal val relatedPhrases: StateFlow<TokenRelatedPhrases?> get() = _relatedPhrasesState
    internal val relatedItems: StateFlow<List<TokenRelatedPhrase>> =
        _relatedPhrasesState.map { it?.phrases.orEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val relatedPhrasesStatus = MutableStateFlow(DataResource.Status.LOADING)
    internal val _relatedPhrasesStatus get() = relatedPhrasesStatus
    internal val _loadingRelated get() = relatedPhrasesStatus
    private val preferLongestPhrase = MutableStateFlow(false)
    private val selectedRelatedPhrase = MutableStateFlow<TokenRelatedPhrase?>(null)

    // Tags: the card's, the language's (narrowed by the dialog's search) and the grammar tags.
    /** The card's tags, shown as chips. */
    val chips: Flow<List<String>> = tokenState.map { it?.tags().orEmpty() }
    internal val grammarTags = MutableStateFlow<List<String>>(emptyList())
    internal val allTags = MutableStateFlow<List<String>>(emptyList())
    internal val selectedTagsState = MutableStateFlow<List<String>>(emptyList())
    internal val _filteredLanguageTags = MutableStateFlow<List<String>>(emptyList())
    internal val _languageTagsErrors = MutableSharedFlow<HttpException>(extraBufferCapacity = 1)
    private val tagQuery = MutableStateFlow("")
    /** The tags dialog's lists: the language's tags, the card's (selected) and those picked here. */
    internal val tagsData: Flow<Triple<List<String>, List<String>, List<String>>> =
        combine(_filteredLanguageTags, selectedTagsState, tokenState.filterNotNull()) { all, selected, state ->
            @Suppress("UNCHECKED_CAST")
            (languageTags(all, selected, state) as Triple<List<String>, List<String>, List<String>>)
        }
    /** The card's tags, with the grammar tags to add, as the popup's tag rows. */
    internal val tagList: Flow<List<TagsAdapter.TagItem>> =
        combineTransform(grammarTags, tokenState.filterNotNull(), viewState) { tags, state, view -> emit(buildTagItems(tags, state, view)) }
    /** The tags dialog's rows of the card's tags. */
    val tags: Flow<List<TagsAdapter.TagItem>> get() = tagList
    internal val grammarTagEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)

    // The popup itself: closing, the keyboard, the tutorial's tooltips, the term's audio.
    internal val closeEvents = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    internal val keyboardVisible = MutableStateFlow(false)
    /** The extra views (the audio and the more buttons) show while the keyboard is down. */
    internal val extraViewVisible: Flow<Boolean?> = keyboardVisible.map { !it }
    internal val isEditingMeaning = MutableStateFlow(false)
    /** The card's place on the screen is worked out once, at the first state. */
    internal val shouldUpdatePosition = MutableStateFlow(true)
    internal val tooltipSteps = MutableSharedFlow<TooltipStep>(extraBufferCapacity = 4)
    /** A tooltip to show: what it says, where, and what its tap does. */
    internal val tooltips = MutableSharedFlow<Tooltip>(extraBufferCapacity = 1)
    private val hintsEnabled = MutableStateFlow(true)
    internal val isPlaying: StateFlow<Boolean> =
        audioPlayer.uiState.map { it.isSpeaking }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    private val ttsEnabled = preferenceStore.isTtsEnabled().stateIn(viewModelScope, SharingStarted.Eagerly, false)
    internal val externalPlaybackTerm = MutableStateFlow(false)
    /** The terms to say, as the popup asks for them. */
    internal val termPlaybackEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /** Failed calls to the server, for the screen to tell. */
    internal val errorEvents = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)
    internal var saveNotesJob: Job? = null

    /** The card's state with whether the word's language is the one the user takes meanings in. */
    internal val meaningUpdates: Flow<Pair<TokenMeaningState?, Boolean>> =
        combineTransform(tokenState.filterNotNull(), userSession.currentLanguageFlow) { state, language ->
            emit(uiToken(state, language == userSession.locale()))
        }

    private val term: String get() = popupData.value.term
    private val language: String get() = userSession.currentLanguageCode

    init {
        // The language's voices, for Listen: the server's first while none is chosen (TtsRepository.updateVoices)
        audioPlayer.updateVoices(language)
        load { collectMeaningState() }
        load { collectPopupData() }
        load { collectPopupPairs() }
        load { collectMeaningTranslation(tokenState.filterNotNull(), _translationsState.map { it ?: TokenTranslations("") }) }
        load { collectStatusBar(statusBarVisible) }
        load { MergeMeaningsCollector(this@TokenViewModel, mergeMeanings)() }
        load { fetchAvailableLocales() }
        load { fetchAvailableDictionaries() }
        load { updateLanguageTags() }
        load {
            tagQuery.flatMapLatest { query -> repository.observeLanguageTags(language).map { it to query } }
                .collectLatest { (tags, query) -> LanguageTagFilter<GrammarTagsData?>(this@TokenViewModel, query).emit(tags) }
        }
        load {
            val locales = userSession.observeProfile().first().dictionaryLocales
            val chosen = localeStore.popularMeaningsLocales().first()[language]
            localesState.value = locales to (chosen ?: userSession.getSourceLanguage())
        }
        viewModelScope.launch {
            combine(popupData, localesState) { data, locales -> data.word to locales.second }.collect { searchQuery.value = it }
        }
        load {
            popupData.collectLatest { data ->
                markRelatedPhrasesLoading()
                updateRelatedPhrases(language, data.word, data.tokenType, data.meaningData?.fragment.orEmpty(), data.tokenId ?: 0)
                fetchRelatedPhrases(language, userSession.getSourceLanguage(), data.tokenType, data.word, 0)
            }
        }
        viewModelScope.launch {
            // A card changed (here, or by another screen): the popup of its word reads it again.
            cardRepository.cardChanges().collect { changed -> if (changed.equals(term, ignoreCase = true)) refresh() }
        }
    }

    fun languageCode(): String = language

    /** Shows [meaning] as the word's first; on phones a tap on it opens the meaning. */
    fun showMeaning(meaning: TokenMeaning, openable: Boolean) {
        selectedMeaning.value = meaning
        _meaningState.value = meaning.takeIf { openable }
    }

    /** Opens the meaning shown first, for the word. */
    fun openMeaning() {
        val meaning = _meaningState.value ?: return
        meaningEvents.tryEmit(Triple(term, meaning, meaning.locale.orEmpty()))
    }

    fun setViewState(state: TokenViewState) {
        viewState.value = state
    }

    fun setPopupData(data: TokenPopupData) {
        popupData.value = data
    }

    fun setKeyboardVisible(visible: Boolean) {
        keyboardVisible.value = visible
    }

    fun setHintsEnabled(enabled: Boolean) {
        hintsEnabled.value = enabled
    }

    fun onPause() {
        saveNotesJob?.let { job -> viewModelScope.launch { job.join() } }
    }

    /** Reads the word's state again. */
    fun refreshTokenState() {
        refreshes.value++
    }

    internal fun refreshTerm(term: String) = refreshTokenState()

    internal fun updateTokenState(token: TokenMeaningState?) = refreshTokenState()

    /** The word changed: it is read again, and the screens that show it are told. */
    internal suspend fun refresh() {
        refreshTokenState()
        controller.updateToken(term)
    }

    internal suspend fun syncPendingLessonsNow() = controller.updateToken(term)

    /** Tells the screens that show the word that its meanings changed. */
    internal suspend fun updateTokenMeaning() = controller.updateToken(term)

    internal fun onCardStatusUpdated(id: Int) = refreshTokenState()

    /** An ignored card's word is ignored in the lesson too, by the id that the stored lesson gives it. */
    internal suspend fun addIgnoredWords(state: TokenMeaningState) {
        repository.wordId(language, state.term)?.let { repository.updateWordsStatus(language, it, args.lessonId, known = false) }
    }

    /** A word with no card is marked known or ignored; [srs] reads it again after. */
    internal suspend fun updateWordKnownStatus(status: String, srs: Boolean) = updateWordStatus(status, srs)

    /** Opens the status row once the word's status changed for the fifth or fifteenth known word. */
    internal fun showTutorialPrompt() {
        tooltipSteps.tryEmit(TooltipStep.UpdateStatusHighlight)
    }

    internal fun handle(e: HttpException) {
        errorEvents.tryEmit(e)
    }

    /** Whether the word's audio plays by itself (the TTS setting). */
    internal val enabled: Boolean get() = ttsEnabled.value

    /** The popular meanings' locale while none is chosen. */
    internal fun defaultTerm(): String = userSession.getSourceLanguage()

    /** The user's first dictionary locale, the one their meanings are written in. */
    internal fun meaningLocale(): String = userSession.getSourceLanguage()

    /** A word with no card: the meanings that users gave it, as its translation. */
    internal fun translateWordUseCase(languageCode: String, word: String): Flow<TokenMeaningState> = flow {
        emit(GrammarTagsResult(word, wordStatusRepository.translate(languageCode, word).meanings))
    }

    /** The popup stays as it is after its word got a card from the status row. */
    internal fun switchFixedAction() = refreshTokenState()

    /** Reads the word's state; done once it is read. */
    suspend fun loadToken() {
        awaitToken()
    }

    /** The word's state, once it is read: a tap that comes before waits for it. */
    internal suspend fun awaitToken() = tokenState.filterNotNull().first()

    /** Sets up the word's reading for languages written in Asian scripts; the state holds it. */
    internal fun setupAsianScript(meaningState: TokenMeaningState) = Unit

    /** The active dictionaries of the language, listed with the word's type. */
    internal fun fetchActiveDictionaries(): Job = viewModelScope.launch { FetchActiveDictionariesAction(this@TokenViewModel)() }

    internal fun markDictionariesLoading() = FetchAvailableDictionariesOnStart(this)()

    /** Whether the tag is one of the card's. */
    internal fun tagStatus(tag: String): Boolean = tag.lowercase(Locale.ROOT) in uiState.value?.tags().orEmpty().map { it.lowercase(Locale.ROOT) }

    fun searchTags(query: String) {
        tagQuery.value = query
    }

    fun isTooltipShown(step: TooltipStep) = tutorialPreferences.isTooltipShown(step)

    /** Whether the tutorial's [step] shows now: tooltips aren't paused and it hasn't shown yet. */
    fun isTooltipStepActive(step: TooltipStep) = tutorialPreferences.isEnabled().value && !isTooltipShown(step)

    /** The popup's tooltips of the tutorial that haven't shown yet, one after another. */
    fun showTutorials() {
        listOf(TooltipStep.TapTranslation, TooltipStep.DoYouKnowThisWord, TooltipStep.UpdateStatusHighlight)
            .firstOrNull { isTooltipStepActive(it) && hintsEnabled.value }?.let { tooltipSteps.tryEmit(it) }
    }

    fun showExpandedTutorial() {
        if (isTooltipStepActive(TooltipStep.TorriTraExpanded)) tooltipSteps.tryEmit(TooltipStep.TorriTraExpanded)
    }

    /** Shows the tooltip (its step counts as seen once the popup shows it); [onClick] runs when it is tapped. */
    fun showTooltipAt(
        tooltipData: TooltipData,
        sourceRect: Rect,
        destinationRect: Rect,
        alignToSource: Boolean,
        showCloseButton: Boolean,
        openPanels: Boolean = false,
        onClick: () -> Unit,
    ) {
        if (openPanels) setViewState(TokenViewState.Expanded)
        tooltips.tryEmit(Tooltip(tooltipData, if (alignToSource) sourceRect else destinationRect, onClick))
    }

    /** A dictionary of the list was tapped: it opens for the word. */
    fun onDictionaryClick(dictionary: DictionaryData) {
        dictionaryClicks.tryEmit(term to dictionary)
    }

    /** Saves [meaning] to the word's card, making the card (status new) when there is none. */
    fun insertMeaning(meaning: TokenMeaning) = viewModelScope.launch {
        awaitToken()
        insertMeaning(meaning, CardStatus.New.value, false)
        // The sentence's translation, pinned first, was taken as the meaning.
        if (meaning.id == PINNED_MEANING) updateTokenCwt(term, cwt = _tokenCwtState.value?.sentenceIndex ?: 0, meaningPos = 0)
    }

    /** A meaning that the user typed, in their meaning locale. */
    fun insertMeaning(text: String) = viewModelScope.launch {
        awaitToken()
        if (text.isNotBlank()) insertMeaning(TokenMeaning(locale = userSession.getSourceLanguage(), text = text.trim()), CardStatus.New.value, false)
    }

    fun updateHintLocale(meaning: TokenMeaning, locale: String) = change {
        cardRepository.updateCardHintLocale(language, term, meaning, locale)
    }

    /**
     * The status row: a card gets [status] in place; a word with no card becomes known or ignored,
     * or gets a card with its first meaning and that status.
     */
    fun updateCardStatus(status: Int) = change {
        awaitToken()
        updateCardStatus(status, srs = false)
    }

    /** Closes the popup. */
    fun dismiss(reload: Boolean = false) {
        closeEvents.tryEmit(reload)
    }

    /** Closes the lesson's popup, making the word's card first when it is new. */
    fun dismissPopup(expandedLesson: Boolean) = viewModelScope.launch {
        AutoCreateMeaningAction(this@TokenViewModel, notifyOnFailure = true, forceReload = expandedLesson)()
    }

    fun dismissWithAutoCreate(notifyOnFailure: Boolean) = viewModelScope.launch {
        DismissWithAutoCreateAction(this@TokenViewModel, notifyOnFailure)()
    }

    /** The lesson's popup is to show ([show]) or to close. */
    fun updateLessonPopup(show: Boolean) {
        if (!show) dismiss()
    }

    /** The term's audio, as the popup's audio button asks. */
    fun playTerm() = viewModelScope.launch {
        awaitToken()
        playbackTermAction()
    }

    /** Runs a part of the loading; a failed or refused call to the server ends it, and is told. */
    private fun load(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            failed(e)
        }
    }

    private fun failed(e: Throwable) {
        when (e) {
            is HttpException -> handle(e)
            is java.io.IOException -> errorEvents.tryEmit(e)
            else -> throw e
        }
    }

    /**
     * Runs a change of the word. Changes run one at a time, so each starts from the state that the
     * one before left; a changed card is read again as [CardRepository.cardChanges] tells.
     */
    private fun change(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            changes.withLock { block() }
        } catch (e: Exception) {
            failed(e)
        }
    }
    private val changes = kotlinx.coroutines.sync.Mutex()

    private fun selectRelatedPhrase(phrase: TokenRelatedPhrase) {
        selectedRelatedPhrase.value = phrase
    }

    /** With no CWT from the server, the popup has none: no translation of the sentence shows. */
    private fun updateTokenCwt(normalizedPhrase: String, tokenId: Int?, courseId: Int?) {
        _tokenCwtState.value = TokenCwt(word = normalizedPhrase)
    }

    /** A tooltip that the screen shows at [rect]; a tap on it runs [onClick]. */
    data class Tooltip(val data: TooltipData, val rect: Rect, val onClick: () -> Unit)

    companion object {
        /** The id of the meaning that the popup pins first. */
        const val PINNED_MEANING = -33

        /** Saves [meaning] to a card of the word, then closes the popup. */
        suspend fun createMeaning(model: TokenViewModel, meaning: TokenMeaning, notifyOnFailure: Boolean) {
            model.insertMeaning(meaning, CardStatus.New.value, false)
            model.dismiss(notifyOnFailure)
        }

        /** Makes the word's card with its first meaning, when it is new; [isIgnore] closes the popup when it can't. */
        suspend fun autoCreate(model: TokenViewModel, isIgnore: Boolean) =
            AutoCreateMeaningAction(model, notifyOnFailure = isIgnore, forceReload = false)()
    }

    private suspend fun TokenViewModel.fetchRelatedPhrases(
        context: String,
        items: String,
        tokenType: TokenType,
        tokenPhrase: String,
        page: Int,
    ) = repository
        .getRelatedPhrases(
            languageCode = context,
            sourceLanguage = items,
            type = tokenType,
            term = tokenPhrase,
        ).onStart {
            // LOADING is set again on every collection start, so a refetch resets the status until
            // data arrives.
            relatedPhrasesStatus.value = DataResource.Status.LOADING
        }.collectLatest { relatedPhrases ->
            if (relatedPhrases != null) {
                // The state is stored even for an empty result, so the UI clears earlier phrases
                // before EMPTY is shown.
                _relatedPhrasesState.value = relatedPhrases
                if (relatedPhrases.phrases.isEmpty()) {
                    relatedPhrasesStatus.value = DataResource.Status.EMPTY
                } else {
                    relatedPhrasesStatus.value = DataResource.Status.SUCCESS
                    // Only when the preference is on, the phrase with the longest term is picked
                    // automatically. The list is non-empty here, so maxBy cannot throw.
                    if (preferLongestPhrase.value) {
                        selectRelatedPhrase(relatedPhrases.phrases.maxBy { it.term.length })
                    }
                }
            }
        }

    internal suspend fun fetchTokenCwt(
        query: String,
        tokenId: Int,
        sourceId: Int,
        popupData: TokenPopupData,
    ) {
        repository
            .getTokenCwt(
                languageCode = userSession.getLanguageCode(),
                sourceLanguage = userSession.getSourceLanguage(),
                lessonId = lessonInfo.id,
                term = query,
                tokenId = tokenId,
                sourceId = sourceId,
            ).onStart {
                // Placeholder state shown while the CWT is loading
                _tokenCwtState.value = TokenCwt(query = "LOADING_CWT")
            }.collectLatest { tokenCWt ->
                if (tokenCWt != null) {
                    _tokenCwtState.value = tokenCWt
                } else {
                    // A null CWT falls back to building one locally from the popup data instead of
                    // leaving the loading placeholder in place.
                    val locale: Locale =
                        Locale.forLanguageTag(userSession.getLanguageCode())
                    // Normalizes the popup term, not the query that was fetched, using the
                    // learning language's locale, so case and character folding follow that
                    // language's rules.
                    val normalized = TextNormalizer.normalize(popupData.term, locale)
                    updateTokenCwt(
                        normalizedPhrase = normalized,
                        tokenId = popupData.tokenId,
                        courseId = popupData.sourceId,
                    )
                }
            }
    }

    internal suspend fun fetchTokenTranslation(token: String) {
        repository
            .getTokenTranslations(
                languageCode = userSession.getLanguageCode(),
                sourceLanguage = userSession.getSourceLanguage(),
                term = token,
            ).onStart {
                _translationStatus.value = DataResource.Status.LOADING
            }.collectLatest { response ->
                if (response != null) {
                    _translationsState.value = response
                    // Both translation status flows are set together on success, so observers of
                    // either one see the loaded state.
                    _tokenTranslationStatus.value = DataResource.Status.SUCCESS
                    _translationStatus.value = DataResource.Status.SUCCESS
                } else {
                    // A null response hands the term to updateTokenTranslation; neither status
                    // flag is set to SUCCESS here.
                    updateTokenTranslation(token)
                }
            }
    }

    private suspend fun TokenViewModel.flagMeaning(meaning: TokenMeaning) {
        repository.flagMeaning(
            lang = userSession.getLanguageCode(),
            term = _meaningState.value?.text.orEmpty(),
            meaning = meaning,
            secondaryEnabled =
                searchQuery.value.second.ifEmpty { userSession.getSourceLanguage() },
            sourceId = 0,
        )
    }
}
