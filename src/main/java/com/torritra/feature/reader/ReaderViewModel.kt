package com.torritra.feature.reader

import android.graphics.Rect
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.data.repository.UserRepository
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.session.LessonStatusStore
import com.torritra.core.database.entity.CardEntity
import com.torritra.core.database.entity.LessonSentenceEntity
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.language.LanguageStudyStats
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.review.ReviewType
import com.torritra.core.navigation.Route
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.language.AppUsageType
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestAppUsageStat
import com.torritra.core.network.result.ResultLessonStats
import com.torritra.core.player.PlaybackSpeed
import com.torritra.core.player.PlayerCommand
import com.torritra.core.player.PlayerContentItem
import com.torritra.core.player.PlayerControllerImpl
import com.torritra.core.player.PlayingSource
import com.torritra.core.token.TokenControllerDelegate
import com.torritra.core.token.TokenFragmentData
import com.torritra.core.token.TokenPopupData
import com.torritra.core.ui.UpgradeReason
import com.torritra.core.model.user.LingQsOffer
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.feature.reader.generateLesson as generateLessonAudio
import com.torritra.core.session.UserSessionViewModelDelegate
import androidx.core.os.bundleOf
import completion.LessonCompletionState
import actions.ReaderActionIntent
import com.torritra.core.analytics.data.modules.LessonEngagedDataType
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.token.CardEntry
import com.torritra.core.model.token.TokenRelatedPhrase
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem
import com.torritra.core.ui.TooltipData
import com.torritra.core.ui.TooltipsController
import com.torritra.core.achievements.NotificationsController
import com.torritra.core.data.repository.MilestonesRepository
import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.milestones.Milestone
import com.torritra.core.model.milestones.MilestoneEvent
import com.torritra.core.model.notification.InAppNotification
import com.torritra.core.model.notification.InAppNotificationType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.squareup.moshi.Moshi
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.data.repository.CourseRepository
import com.torritra.core.model.lesson.LessonBookmark
import com.torritra.core.model.lesson.LessonProcessingStatus
import com.torritra.core.model.lesson.LessonStatus
import com.torritra.core.database.entity.LessonEntity
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.core.player.TtsRepository
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flow
import com.torritra.core.font.ReaderFont
import com.torritra.core.model.lesson.LessonSentence
import content.ReaderContent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.Channel

/** The lesson that the reader shows, page by page, and the user's place in it. */
@HiltViewModel
class ReaderViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val lessonRepository: LessonRepository,
    internal val preferences: ProfileStore,
    internal val tokenController: TokenControllerDelegate,
    internal val profileRepository: ProfileRepository,
    internal val playerManager: PlayerControllerImpl,
    private val api: ApiService,
    internal val moshi: Moshi,
    internal val analytics: AnalyticsTracker,
    private val courseRepository: CourseRepository,
    internal val ttsRepository: TtsRepository,

    internal val settingsRepository: PreferenceStore,
    internal val tooltipsController: TooltipsController,
    private val wordStatusRepository: WordStatusRepository,
    internal val milestoneRepository: MilestonesRepository,
    internal val notificationDelegate: NotificationsController,
    internal val userSession: UserSessionViewModelDelegate,
    internal val userRepository: UserRepository,
    internal val statsRepository: LanguageRepository,
    internal val streakRepository: LessonStatusStore,
    internal val counterRepository: LibraryRepository,
    internal val downloadManager: DownloadManagerDelegate,
) : ViewModel() {
    internal val lessonId = ReaderFragmentArgs.fromSavedStateHandle(savedStateHandle).lessonId

    val lessonState = MutableStateFlow<Lesson?>(null)
    val errorMessages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val isLoading: StateFlow<Boolean> by lazy {
        lessonStatus.map { it == DataResource.Status.LOADING }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    }
    val isPageScrolling = MutableStateFlow(false)
    val currentPage = MutableStateFlow(0)

    val tokenPopupShown = MutableStateFlow(false)
    val selectedTokenId = MutableStateFlow<Int?>(null)
    val upgradeRequests = MutableSharedFlow<UpgradeReason>(extraBufferCapacity = 1)


    internal val _completedPages = MutableStateFlow(0)
    val completedPages: StateFlow<Int> = _completedPages.asStateFlow()

    /** A script setting of the lesson's text, as the store keeps it: the tokens' readings follow it (lessonPages). */
    internal inner class ScriptSetting(script: Flow<String>) {
        val state: StateFlow<String> = script.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    }
    internal val japaneseScript = ScriptSetting(settingsRepository.japaneseScript())
    internal val mandarinScript = ScriptSetting(settingsRepository.chineseScript())
    internal val traditionalChineseScript = ScriptSetting(settingsRepository.chineseTraditionalScript())
    internal val cantoneseScript = ScriptSetting(settingsRepository.cantoneseScript())
    internal val transliterationScript = ScriptSetting(settingsRepository.latinScript())

    val pages: StateFlow<List<LessonPage>> = combine(
        lessonState.filterNotNull(),
        lessonRepository.storedSentences(lessonId),
        lessonRepository.lessonCards(lessonId),
        settingsRepository.lessonFontSizeFlow(),
        settingsRepository.lessonLineSpacingFlow(),
    ) { lesson, sentences, cards, textSize, lineSpacing ->
        val cardStatuses = cards.associate { it.term.lowercase(Locale.ROOT) to it.status }
        // The last page counts its cards and new words below it
        val phrases = sentences.mapIndexed { index, sentence -> sentence.toPhrase(index, cardStatuses).copy(showBottomCounts = index == sentences.lastIndex) }
        lessonPages(lesson, phrases).mapIndexed { index, page ->
            page.copy(textSize = textSize, lineSpacing = lineSpacing, isLast = index == sentences.lastIndex)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The lesson's title and image head its pages outside sentence mode. */
    fun showPageHeader() = !isSentenceMode()

    // Review menu: the lesson's review menu, its counts, and the practices that it opens
    val showReviewMenu = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val reviewMenuClosed = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val isActive = MutableStateFlow(true)
    val studyStats = MutableStateFlow<LanguageStudyStats?>(null)

    val cardsCount: StateFlow<Int> = lessonRepository.lessonCardTerms(lessonId).map { it.size }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    val cloudCount: StateFlow<Int> = cardsCount

    /** The lesson's distinct words of each status. */
    private val pageWords = pages.map { pages ->
        pages.flatMap { it.content.tokens }.filter { it.status != null }
            .associate { it.text.lowercase(Locale.ROOT) to it.status }
    }
    val wordsCount: StateFlow<Int> = pageWords.map { it.size }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    val reviewWordsCount: StateFlow<Int> = pageWords.map { words -> words.values.count { it == WordStatus.New || it == WordStatus.Card } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /** The lesson's words to save as cards, and those saved. */
    val savedProgress: StateFlow<Pair<Int, Int>> = pageWords.map { words ->
        words.values.count { it == WordStatus.New || it == WordStatus.Card } to words.values.count { it == WordStatus.Card }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0 to 0)

    fun openReviewMenu() {
        showReviewMenu.tryEmit(Unit)
    }

    fun closeReviewMenu() {
        reviewMenuClosed.tryEmit(Unit)
    }

    fun setActive(active: Boolean) {
        isActive.value = active
    }

    /** A review of the lesson's cards, as the practice of [type]. */
    fun startReview(type: ReviewType) {
        navigationEvents.tryEmit(NavigationEvent.OpenReview(lessonId, null, type, cardsCount.value))
    }

    fun openCardsPractice() = startReview(ReviewType.All)
    fun openCloudPractice() = startReview(ReviewType.Page)
    fun openListenPractice() = startReview(ReviewType.Integrated)
    fun openExtraPractice() = startReview(ReviewType.SrsDue)

    // Navigation (ReaderNavigationHandler): where the reader goes next
    val navigationEvents = MutableSharedFlow<NavigationEvent>(extraBufferCapacity = 1)
    val currentLesson: StateFlow<Lesson?> get() = lessonState

    fun onLessonExit(path: LqAnalyticsValues.LessonExitPath) {
        analytics.logEvent("Lesson exit", bundleOf("path" to path.value, "lessonId" to lessonId))
    }

    /** The lesson's words, in the vocabulary. */
    fun showWords(tab: Int) {
        vocabularyOpened.tryEmit(Unit)
        navigationEvents.tryEmit(NavigationEvent.OpenVocabulary)
    }

    /** A lesson completed before leads on through its course: the complete screen with the next lesson. */
    fun onLessonCompleted(direction: LessonCompletedDirection) {
        navigationEvents.tryEmit(NavigationEvent.LessonComplete)
    }

    /** The course's next lesson, in place of this one. */
    /** The course's next lesson opens in place of this one (PositionCollector). */
    fun nextLesson() {
        val lesson = lessonState.value ?: return
        val next = lesson.nextLessonId?.takeIf { it > 0 } ?: lesson.nextLesson?.id ?: return
        openLessonEvents.tryEmit(next)
    }
    val openLessonEvents = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    /** A message's screen, which the reader opens on each (MessageCollector): the notifications. */
    val openScreenEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** A lesson with a simplified version offers it once (observeSimplifiedAiPopup); continue opens it in place of this one. */
    val showSimplifiedAiPopup: Flow<Int> get() = storedLesson.map { it?.simplifiedTo?.id }.filterNotNull()
        .filter { !settingsRepository.sharedPreferences.getBoolean("shownSimplifiedAiPopup", false) }.take(1)
    fun onSimplifiedAiAccepted() {
        storedLesson.value?.simplifiedTo?.id?.let { openLessonEvents.tryEmit(it) }
    }
    /** A message of the server's, in HTML, that the reader shows before it closes (TextDialogCollector). */
    val htmlMessages = MutableSharedFlow<String>(extraBufferCapacity = 1)

    // Generate: a lesson without audio has it made with a text-to-speech voice, asked for in a dialog
    val showGenerateLessonDialog = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun generateLesson() {
        viewModelScope.launch {
            try {
                generateLessonAudio()
                fetchLesson(true)
            } catch (e: Exception) {
                errorMessages.tryEmit(e.message.orEmpty())
            }
        }
    }

    // Player: the lesson's audio through the app's player, and the reading time while it plays
    val playerActions = MutableSharedFlow<PlayerAction>(extraBufferCapacity = 8)
    private val usageStarts = mutableMapOf<AppUsageType, Long>()

    fun onPlayerAction(action: PlayerAction) {
        playerActions.tryEmit(action)
    }

    /** The player's controls hide for a lesson with no audio to play (observeHideControls); null before the lesson comes. */
    val hideControls: StateFlow<Boolean?> = lessonState.filterNotNull().map<Lesson, Boolean?> { shouldHideAudio(false, it, null, null) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /** Its speed, a secondary control, hides for a lesson with video only (observeSecondaryControls), while the player shows. */
    val showSecondaryControls: StateFlow<Boolean> = lessonState.filterNotNull().map { !shouldHidePlaybackSpeed(true, it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    fun isSecondaryControlsEnabled() = hideControls.value != true

    /** Play loads the lesson's audio into the player first, unless the player holds it already. */
    fun sendPlayerCommand(command: PlayerCommand) {
        val lesson = lessonState.value ?: return
        if (command == PlayerCommand.Play && lesson.audioUrl.isNullOrEmpty()) {
            showGenerateLessonDialog.tryEmit(Unit)
            return
        }
        if (command != PlayerCommand.Play || playerManager.currentQueueItem?.lessonId == lessonId) {
            playerManager.send(command)
            return
        }
        viewModelScope.launch {
            val track = PlayerContentItem(
                lessonId, lesson.audioUrl.orEmpty(), lesson.title, lesson.level.orEmpty(), lesson.collectionTitle.orEmpty(),
                lesson.duration * 1000, lesson.imageUrl.orEmpty(), false, lesson.collectionId, preferences.activeLanguage(), PlayingSource.Reader,
            )
            playerManager.setEnabled(true)
            playerManager.play(track)
        }
    }

    /** The next of the player's speeds, after the fastest the slowest. */
    fun nextSpeed() {
        val speeds = PlaybackSpeed.values()
        playerManager.setSpeed(speeds[(playerManager.playerStatus.speedState.value.ordinal + 1) % speeds.size])
    }

    fun startUsageTracking(type: AppUsageType) {
        usageStarts.getOrPut(type) { System.currentTimeMillis() }
    }

    /** The minutes since tracking of [type] started count as the language's reading time. */
    fun stopUsageTracking(type: AppUsageType) {
        val start = usageStarts.remove(type) ?: return
        val minutes = (System.currentTimeMillis() - start) / 60_000.0
        viewModelScope.launch {
            runCatching { api.appUsage(preferences.activeLanguage(), RequestAppUsageStat(readingUsage = minutes.takeIf { type == AppUsageType.Reading })) }
        }
    }

    // Lesson menu and reader settings: the menu's state, and the page's text settings
    val lessonMenuVisible = MutableStateFlow(false)
    val highlightStyle = MutableStateFlow(LessonHighlightStyle.Default)
    val secondaryHighlightStyle = MutableStateFlow(LessonHighlightStyle.Default)
    val lessonFontSize: StateFlow<Int> = settingsRepository.lessonFontSizeFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PreferenceStoreImpl.DEFAULT_LESSON_FONT_SIZE)
    val lessonLineSpacing: StateFlow<Double> = settingsRepository.lessonLineSpacingFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PreferenceStoreImpl.DEFAULT_LESSON_LINE_SPACING)

    fun toggleLessonMenu() {
        lessonMenuVisible.value = !lessonMenuVisible.value
    }

    // A touch on a page hides the lesson menu (ObserveAutoHide), unless the menu is locked open
    internal val interactions get() = this
    private val touches = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    fun touchEvents(): Flow<Unit> = touches
    fun onPageTouched() {
        touches.tryEmit(Unit)
    }
    val menuLocked = MutableStateFlow(false)
    fun isMenuLocked() = menuLocked.value

    // The lesson menu's note edit (ObserveSelection): the page chosen opens the lesson's sentences
    // for editing, their notes with them
    val selectedIndex = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    fun onAction(intent: ReaderActionIntent) {
        when (intent) {
            ReaderActionIntent.EditNote -> navigationEvents.tryEmit(NavigationEvent.OpenLessonOptions)
        }
    }

    // A lesson made from a web page's selection, in the lesson menu's footer and the action button
    // (ObserveSettingsState); nothing in the app makes one from the web, so it stays closed
    val settingsState = MutableStateFlow<SettingsSelectionViewModel>(SettingsSelectionViewModel.Closed)
    /** The action button: the lesson made opens in place of this one; one still loading is cancelled. */
    fun onMenuButtonClick() {
        (settingsState.value as? SettingsSelectionViewModel.Done)?.let { openLessonEvents.tryEmit(it.lessonId) }
        settingsState.value = SettingsSelectionViewModel.Closed
    }

    // The lesson menu's switch: turning a page moves its blue words to known (LessonMenuSwitchCollector)
    internal val menuDelegate get() = this
    private val moveBlueWordsDialogs = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    fun moveBlueWordsDialogEvents(): Flow<Unit> = moveBlueWordsDialogs
    fun showMoveBlueWordsDialog() {
        lessonMenuVisible.value = false
        moveBlueWordsDialogs.tryEmit(Unit)
    }

    /** The reader's tap-to-page switch, as the store keeps it (ReaderTapToPageFlow). */
    val tapToPage = MutableStateFlow(false)

    init {
        viewModelScope.launch { ReaderViewModelHighlightStyleFlow(this@ReaderViewModel).run() }
        viewModelScope.launch { ReaderViewModelSecondaryHighlightStyleFlow(this@ReaderViewModel).run() }
        viewModelScope.launch { ReaderTapToPageFlow(this@ReaderViewModel).run() }
        // A word changed in the popup (status, card) is fetched again with the lesson, so that
        // the pages' highlights follow it.
        viewModelScope.launch {
            tokenController.tokenUpdates().collect {
                lessonRepository.fetchLesson(preferences.activeLanguage(), lessonId).collect {}
                checkMilestones()
            }
        }
    }

    // The lesson's fetch (FetchLessonFlow, FetchLessonResourceHandler): its status, its sentences and
    // the server's bookmark, and the steps of a lesson still being made on the server
    internal val lessonIdState = MutableStateFlow(lessonId)
    fun currentLessonId(): Int = lessonIdState.value
    val lessonStatus = MutableStateFlow(DataResource.Status.LOADING)
    val loadingStatus: StateFlow<DataResource.Status> get() = lessonStatus
    internal val lessonLoadingStatus get() = lessonStatus
    /** The pages' status once they are shown after a fetch. */
    val refreshStatus = MutableStateFlow(DataResource.Status.EMPTY)
    val status: StateFlow<DataResource.Status> get() = lessonStatus
    internal val lessonFlow get() = lessonState
    val savedTokensData = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val bookmarkState = MutableStateFlow<LessonBookmark?>(null)
    val lessonSentences = MutableStateFlow<List<LessonTranslationSentence>>(emptyList())
    /** A page to scroll to once the sentences come. */
    val pendingScroll = MutableStateFlow<Int?>(null)
    val scrollEvents = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val processingStatusChannel = Channel<LessonProcessingStatus>(Channel.CONFLATED)
    val lippServiceProgress = MutableStateFlow(LippProgress())
    internal var fetchLessonJob: Job? = null
    internal var detailsLoadingJob: Job? = null
    internal val dispatcher: CoroutineContext = EmptyCoroutineContext
    internal val detailsContext: CoroutineContext get() = dispatcher
    internal val inAppNotifications get() = notificationDelegate
    internal val vocabularyRepository get() = courseRepository

    data class LoadingState(val progress: Float = 0F, val isLoading: Boolean = false)
    /** The progress of a lesson that the server is still splitting. */
    data class LippProgress(val value: Float = 0f, val show: Boolean = false)
    val progressState = MutableStateFlow(LoadingState())
    /** The fetch's loading, as the reader's view follows it (observeLoadingEvents). */
    internal val loadingEvents: StateFlow<LoadingState> get() = progressState

    // Buying the lesson with coins (buyLesson): the purchase's state, and the lesson bought shown anew
    val purchaseState = MutableStateFlow(state.LoadingState.Loaded)
    fun setLoadingState(loading: state.LoadingState) {
        purchaseState.value = loading
    }
    internal val lessonManager = LessonManager()
    internal inner class LessonManager {
        fun onLessonPurchased(lessonId: Int) {
            lessonRepository.markLessonPurchased(lessonId, true)
            if (lessonId == this@ReaderViewModel.lessonId) fetchLesson(true)
        }
    }

    // The stored lesson, followed in the database: the lesson, its details, its simplified version,
    // the lesson in the active language and its course
    internal val collectionRepository get() = courseRepository
    val storedLesson: StateFlow<Lesson?> = lessonIdState.transformLatest { StoredLessonTransform(this@ReaderViewModel)(this, it) }
        .map { it as Lesson? }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val lessonInfo: StateFlow<LessonEntity?> = lessonIdState.transformLatest { LessonInfoTransform(this@ReaderViewModel)(this, it) }
        .map { it as LessonEntity? }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val simplifiedLesson: StateFlow<Lesson?> =
        combine(storedLesson.filterNotNull(), lessonRepository.observeLessonsSimplified(lessonId).filterNotNull()) { lesson, simplified -> lessonTo(lesson, simplified) }
            .transformLatest { SimplifiedLessonTransform(this@ReaderViewModel)(this, it.first to it.second!!) }
            .map { it as Lesson? }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val languageLesson: StateFlow<Lesson?> = storedLesson.filterNotNull().transformLatest { LanguageLessonTransform(this@ReaderViewModel)(this, it) }
        .map { it as Lesson? }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val collection: StateFlow<LibraryItem?> = storedLesson.filterNotNull().transformLatest { LessonCollectionTransform(this@ReaderViewModel)(this, it) }
        .map { it as LibraryItem? }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        // A lesson that the server still makes or keeps locked is fetched again until it is ready
        viewModelScope.launch {
            val info = lessonInfo.filterNotNull().first()
            if (info.processingStatus == LessonProcessingStatus.AI.value || info.status == LessonStatus.INACESSIBLE_I.value || info.status == LessonStatus.INACESSIBLE.value) {
                runCatching { updateSimplifyLesson() }
            }
        }
    }

    /** Fetches the lesson again, [refresh] asking the server anew. */
    fun fetchLesson(refresh: Boolean): Job = viewModelScope.launch(dispatcher) { fetchLessonFlow(refresh) }

    internal fun fetchLessonOnStart(showLoading: Boolean) = FetchLessonLoadingStatus(this, showLoading)()

    internal fun cancelJob(job: Job?) = job?.cancel()

    fun applyBookmark(bookmark: LessonBookmark) {
        bookmarkState.value = bookmark
    }

    // Sentence mode: the reader shows the lesson one sentence a page
    val useSentenceMode = MutableStateFlow(true)
    fun isSentenceMode() = useSentenceMode.value

    /** The lesson's text as one content string, with each token's place in it, in the settings that it shows in. */
    val readerContent: StateFlow<ReaderContent?> = combineTransform<Any?, ReaderContent>(
        lessonState.filterNotNull(),
        lessonRepository.storedSentences(lessonId).map { sentences ->
            sentences.map { LessonSentence(it.tokens, it.text, it.normalizedText, it.index, it.timestamp, it.startParagraph, it.url, it.opentag) }
        },
        settingsRepository.readerFonts(),
        settingsRepository.lessonFontSizeFlow(),
        settingsRepository.lessonLineSpacingFlow(),
        settingsRepository.showSpacesBetweenWords(),
        useSentenceMode,
        settingsRepository.currentTheme().map { it.name },
        settingsRepository.readerFonts().map { fonts -> (fonts[userSession.languageCode()] ?: ReaderFont.Rubik).title },
        settingsRepository.highlightStyle().map { it.name },
        // The reader keeps no colours of its own: the theme's show
        flowOf(""),
        flowOf(""),
        flowOf(false),
    ) { values -> ReaderContentCombineTransform(this@ReaderViewModel)(this, values) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    internal val firebaseAnalyticsService get() = analytics

    /** The page read up to on another device: this page, that page, and when (CheckLessonUpdate). */
    val lessonDifference = MutableSharedFlow<Triple<Int, Int, String>>(extraBufferCapacity = 1)
    internal val updatePromptEvents get() = lessonDifference
    val translationPromptEvents = MutableSharedFlow<TranslationPromptEvent>(extraBufferCapacity = 1)

    // Tooltips: the reader's highlights shown once each, each over the view it names (ObserveTooltipSteps)
    val tooltipEvents = MutableSharedFlow<TooltipStep>(extraBufferCapacity = 4)
    val tooltipStep: Flow<TooltipStep> get() = tooltipEvents
    internal val playerController get() = playerManager
    // What the reader's screen pieces ask of the reader (ObserveTooltips, ObserveTooltipPopups,
    // ObserveVocabularyPanel): the tooltips asked for, the word popups that a tooltip opens, and the
    // lesson's vocabulary opened beside the pages
    internal val repository get() = this
    val tooltipPopups = MutableSharedFlow<TokenPopupData>(extraBufferCapacity = 1)
    val vocabularyOpened = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    fun isTooltipShown(step: TooltipStep) = tooltipsController.isTooltipShown(step)
    fun markTooltipShown(step: TooltipStep) = tooltipsController.setTooltipShown(step)
    fun shouldShowTooltip(step: TooltipStep) = tooltipsController.isEnabled().value && !hasSeen(step)
    suspend fun checkForTooltipsTouchIndicators() = CheckForTooltipsTouchIndicators(this)()
    fun showTooltipsIndicators() {
        viewModelScope.launch { checkForTooltipsTouchIndicators() }
    }

    /** The player's tooltip, while the lesson has audio to play. */
    fun showPlayAudioTooltip() {
        if (lessonState.value?.audioUrl != null && shouldShowTooltip(TooltipStep.PlayAudioHighlight)) {
            tooltipEvents.tryEmit(TooltipStep.PlayAudioHighlight)
        }
    }

    fun setMoveBlueWordsToKnown(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setMoveBlueWordsToKnown(enabled) }
    }

    fun updateStatus(status: DataResource.Status) {
        refreshStatus.value = status
    }

    init {
        fetchLessonJob = fetchLesson(false)
        viewModelScope.launch { observeReloadActions() }
        viewModelScope.launch { observeSentenceMode() }
    }


    /** Pages that the reader moves to by itself, such as back to the first one not completed. */
    val pageIndexes = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    fun goToPage(page: Int, animate: Boolean) {
        pageIndexes.tryEmit(page)
    }

    fun setPage(index: Int, fromUser: Boolean) {
        currentPage.value = index
    }

    /** A page moved to marks the pages before it as completed, and keeps the place on the server. */
    fun selectPage(index: Int, fromUser: Boolean) {
        val turned = fromUser && index == currentPage.value + 1
        pagingPromptPage.value = if (turned) index - 1 else -1
        setPage(index, fromUser)
        selectedPage.value = index
        if (turned) showMoveKnownTutorial(index - 1)
        val wordIndex = pages.value.getOrNull(index)?.content?.tokens?.firstOrNull()?.wordIndex ?: return
        // The place moves with the page, so that pages shown again stay on it
        if (fromUser) bookmarkState.value = (bookmarkState.value ?: LessonBookmark(lessonId)).copy(wordIndex = wordIndex)
        if (fromUser && index > furthestPage) {
            furthestPage = index
            viewModelScope.launch {
                try {
                    lessonRepository.bookmarkLesson(preferences.activeLanguage(), lessonId, wordIndex)
                } catch (e: Exception) {
                    errorMessages.tryEmit(e.message.orEmpty())
                }
            }
        }
    }

    suspend fun selectedLanguageId(): String = preferences.activeLanguage()

    /** The popup's part of the text: the [tokens]' words, normalized for [language], and where they start. */
    fun buildTokenFragmentData(language: String, tokens: List<PhraseData.Token>) = TokenFragmentData(
        TextNormalizer.normalize(tokens.joinToString("") { it.text + it.whitespace }.trim(), Locale.forLanguageTag(language)),
        tokens.first().startOffset,
    )

    suspend fun showTokenPopup(data: TokenPopupData) = tokenController.showTokenPopup(data)

    fun selectToken(id: Int) {
        selectedTokenId.value = id
    }

    fun showUpgrade(reason: UpgradeReason) {
        upgradeRequests.tryEmit(reason)
    }

    // The extra cards offer, shown over the reader for each offer asked for (ShowLingQsOffer)
    internal val offerDelegate get() = this
    private val lingQsOffers = MutableSharedFlow<LingQsOffer>(extraBufferCapacity = 1)
    fun lingQsOfferEvents(): Flow<LingQsOffer> = lingQsOffers

    // Tutorials: the congratulation on the first card, and the move-known tutorial on
    // the first page turned from new words; each shows once.
    // Kept (replayed) until the reader's view takes it: the view is gone while the word popup is open
    val firstTorriTraEvent = MutableSharedFlow<Unit>(replay = 1)
    /** The page turned and its new words, for the move-known tutorial. */
    val moveKnownWords = MutableSharedFlow<Pair<Int, List<String>>>(extraBufferCapacity = 1)
    val moveKnownCompleted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** The lesson's words by their normalized text, with their statuses (wordsFlow), and the user's cards of them (cards). */
    val lessonWords: StateFlow<Map<String, WordItem>> = pages.map { pages -> pages.map { it.content } }
        .transformLatest { wordsFlow(this, it) }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    val lessonCards: StateFlow<Map<String, CardEntity>> = cards(pages.map { pages -> pages.map { it.content } })
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    /** The lesson's new words, and how many. */
    val lessonWordsFlow: Flow<List<String>> = NewWordsFlow(lessonWords)
    val newWordsCount: StateFlow<Int> = NewWordsCountFlow(lessonWords).stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    /** Today, as the cards' due dates are written. */
    val currentDate: String get() = java.time.LocalDate.now().toString()
    /** The lesson's cards due for review, not yet known. */
    val dueCardsCount: StateFlow<Int> = flow { lessonCards.collect(DueCardsCountCollector(this, this@ReaderViewModel)) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    fun hasSeen(step: TooltipStep) = tooltipsController.isTooltipShown(step)

    init {
        viewModelScope.launch {
            // The first card made in the reader brings the congratulation
            tokenController.tokenUpdates().collectLatest {
                val before = cardsCount.value
                if (!hasSeen(TooltipStep.FirstTorriTra) && withTimeoutOrNull(10_000) { cardsCount.first { it > before } } != null) {
                    firstTorriTraEvent.tryEmit(Unit)
                }
            }
        }
    }

    private fun List<LessonPage>.newWords() =
        flatMap { it.content.tokens }.filter { it.status == WordStatus.New }.map { it.text.lowercase(Locale.ROOT) }.distinct()

    private fun showMoveKnownTutorial(page: Int) {
        if (hasSeen(TooltipStep.MoveToKnown)) return
        val words = pages.value.getOrNull(page)?.let { listOf(it).newWords() }.orEmpty()
        if (words.isEmpty()) return
        tooltipsController.setTooltipShown(TooltipStep.MoveToKnown)
        // Shown once the pages stand still: the tutorial below them changes their height
        viewModelScope.launch {
            isPageScrolling.first { !it }
            moveKnownWords.emit(page to words)
        }
    }

    /** The lesson's new words are dealt with at its end: the complete screen follows. */
    fun onMoveKnownCompleted() {
        moveKnownCompleted.tryEmit(Unit)
    }

    // Milestones: those passed while reading are announced over the pages, while the settings show them
    internal val achievementsRepository get() = milestoneRepository
    val milestonesEnabled: Flow<Boolean> = settingsRepository.showStreakMilestones()
    /** The milestone to show; kept until it is met, so that a view made again shows it again. */
    val milestoneEvents = MutableSharedFlow<MilestoneEvent>(replay = 1)
    val isStatsActiveIntent = MutableStateFlow(true)
    val showStreakChallenge = MutableStateFlow(false)

    init {
        viewModelScope.launch { ReaderViewModelMilestoneFlow(this@ReaderViewModel).run() }
    }

    /** A change that may pass a milestone, such as a word's status. */
    private fun checkMilestones() {
        viewModelScope.launch { runCatching { trackAchievements() } }
    }

    fun showDailyGoalNotification(goal: DailyGoalMet) {
        notificationDelegate.showNotification(InAppNotification(
            if (goal.isDouble) InAppNotificationType.DailyGoalDouble else InAppNotificationType.DailyGoal,
            milestone = Milestone(slug = goal.slug, goal = goal.goal, stat = "daily_score"),
        ))
    }

    /** The milestone of [slug] was shown and closed: it isn't announced again, and the next one is. */
    fun meetMilestone(slug: String) {
        val event = milestoneEvents.replayCache.lastOrNull { it.slug == slug } ?: return
        milestoneEvents.resetReplayCache()
        milestoneRepository.dismissMilestone(event)
    }

    private val MilestoneEvent.slug get() = (payload as? Milestone)?.slug ?: (payload as? DailyGoalMet)?.slug

    /** Moves [words] to known in this lesson, then fetches it again, so that the pages and the tutorial follow. */
    fun markWordsKnown(words: List<WordItem>) {
        if (words.isEmpty()) return
        viewModelScope.launch {
            try {
                val language = preferences.activeLanguage()
                wordStatusRepository.updateWordsStatus(language, lessonId, words.map { it.wordId }, WordStatus.Known.value)
                lessonRepository.fetchLesson(language, lessonId).collect {}
                checkMilestones()
            } catch (e: Exception) {
                errorMessages.tryEmit(e.message.orEmpty())
            }
        }
    }

    // The reader page: the lesson's words, cards and sentence notes for the pages, the
    // items each page lists, the pages' events and the tutorial's tooltips over them
    val words: Flow<Map<String, WordItem>> get() = lessonWords
    val tokensFlow: Flow<Map<String, CardEntry>> = lessonRepository.lessonCards(lessonId).map { cards ->
        cards.associate { TextNormalizer.normalize(it.term, Locale.ROOT) to CardEntry(it.term, it.status) }
    }
    val phraseMaps: Flow<PhraseData?> = combine(pages, currentPage) { pages, page -> pages.getOrNull(page)?.content }
    val pageItems = MutableStateFlow<Map<Int, List<VocabularyEntry>>>(emptyMap())
    /** The notes of the lesson's sentences, in order, once its sentences are loaded. */
    val sentenceNotesState: StateFlow<List<String>> get() = notesState
    val sentenceNotesFlow: Flow<List<String>> get() = sentenceNotesState
    val imageVisible = MutableStateFlow<Boolean?>(true)
    val tooltipRequests = MutableSharedFlow<ReaderPageViewModel.TooltipRequest>(extraBufferCapacity = 1)
    /** The tutorial's tooltips asked for, the reader's and its pages', that no page has shown yet, in the order asked. */
    val tooltipQueue = MutableStateFlow<List<ReaderPageViewModel.TooltipRequest>>(emptyList())
    /** Queues [request] unless its step has shown or is queued already; true when queued. */
    fun queueTooltip(request: ReaderPageViewModel.TooltipRequest): Boolean {
        if (hasSeen(request.tooltipData.step) || tooltipQueue.value.any { it.tooltipData.step == request.tooltipData.step }) return false
        tooltipQueue.update { it + request }
        return true
    }
    internal val dataSource = DataSource()

    /** The pages' events: each page turned, and the related phrases of each word opened in the popup. */
    internal inner class DataSource {
        fun pageFlow(): Flow<Unit> = currentPage.drop(1).map { }
        fun phraseFlow(): Flow<Pair<TokenRelatedPhrase, Boolean>> = tokenController.tokenPopups().transformLatest { popup ->
            val phrases = runCatching { api.relatedPhrases(preferences.activeLanguage(), popup.word) }.getOrDefault(emptyList())
            phrases.forEach { emit(TokenRelatedPhrase(it.term.orEmpty(), it.normalizedTerm.orEmpty()) to true) }
        }
    }

    /** Each page's highlighted phrases, by the page's index (HighlightListAction). */
    val pageTokenLists = MutableStateFlow<Map<Int, List<Any?>>>(emptyMap())
    fun setTokenList(index: Int, tokens: List<Any?>) {
        pageTokenLists.update { it + (index to tokens) }
    }

    fun setItems(position: Int, items: List<VocabularyEntry>) {
        pageItems.update { it + (position to items) }
    }

    fun isAudioEnabled() = audioEnabledState.value

    fun showTooltip(
        tooltipData: TooltipData,
        constraintRect: Rect,
        textRect: Rect,
        isDarkTheme: Boolean,
        editModeTooltip: Boolean,
        onDismissListener: () -> Unit,
    ) {
        // Each step shows once: it waits in the queue until a page shows it (ReaderPageFragment.showTooltips)
        val request = ReaderPageViewModel.TooltipRequest(tooltipData, constraintRect, textRect, onDismissListener)
        if (queueTooltip(request)) tooltipRequests.tryEmit(request)
    }

    // Pages and completion: the pages completed by their words' statuses, the page the reader is moved
    // back to, and a page turned with its new words (moved to known, or dealt with)
    private var furthestPage = 0
    val phrases: StateFlow<List<PhraseData>> = pages.map { pages -> pages.map { it.content } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val phrasesPaged: StateFlow<List<PhraseData>> get() = phrases
    /** The indexes of the pages whose words are all dealt with: none is new. */
    val completedPagesFlow: Flow<List<Int>?> = combine(phrases, lessonWords) { phrases, words ->
        phrases.indices.filter { page -> phrases[page].tokens.none { words[it.text.lowercase(Locale.ROOT)]?.status == WordStatus.New.value } }
    }
    val isForcingPage = MutableStateFlow(false)
    val forcedPage = MutableStateFlow(-1)
    val firstUncompletedPage = MutableStateFlow(0)
    /** Turning a page moves its new words to known, as the settings' switch says. */
    val dealWithWords: StateFlow<Boolean> = settingsRepository.moveKnownFlow().stateIn(viewModelScope, SharingStarted.Eagerly, false)
    fun isPagingEnabled() = dealWithWords.value
    fun shouldPageMoveToKnown() = dealWithWords.value
    fun isMoveBlueWordsEnabled() = dealWithWords.value
    internal val readerSettings = ReaderSettings()
    /** The reader's settings of paging: a page whose words aren't dealt with can't be left. */
    internal inner class ReaderSettings {
        val forcePageEnabled = MutableStateFlow(settingsRepository.sharedPreferences.getBoolean("pagingDealWithWords", false))
    }
    /** Once, when the pages first come: the reader then follows the pages selected. */
    val readerEvents: Flow<Unit> = phrases.filter { it.isNotEmpty() }.take(1).map { }
    /** The page selected, by the user or the reader; -1 before the first. */
    val selectedPage = MutableStateFlow(-1)
    /** The page just turned from, whose words the turn deals with; -1 when the page was not turned forward. */
    val pagingPromptPage = MutableStateFlow(-1)
    val isPagingPromptEnabled: StateFlow<Boolean> = isForcingPage.map { !it }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    /** The page's new words to deal with, in the language: the words screen opens with them. */
    val wordsRequests = MutableSharedFlow<Pair<String, List<String>>>(extraBufferCapacity = 1)
    private var pagesShown = 0
    internal var pageStartTime: Long? = null

    fun currentPageIndex() = currentPage.value
    /** The page shown, as the pages last came (observeCurrentPage). */
    val currentLessonPage = MutableStateFlow<LessonPage?>(null)
    internal val pagesRepository = PagesRepository()
    internal inner class PagesRepository {
        fun observePages(): Flow<List<LessonPage>> = pages.filter { it.isNotEmpty() }
    }
    fun currentPage() = currentPage.value
    suspend fun checkCompletedPagesAndForcePage() = CheckCompletedPagesAndForcePage(this)()
    /** True until the pages have been shown once. */
    fun isFirstLoad() = pagesShown++ == 0
    fun getSentenceModeTooltipThreshold() = 2
    fun showSentenceModeTooltip() {
        if (shouldShowTooltip(TooltipStep.SentenceModeHighlight)) tooltipEvents.tryEmit(TooltipStep.SentenceModeHighlight)
    }

    /** A page was selected: the time on the page left counts as read, and the new one's starts. */
    fun onPageChanged() {
        val left = pagingPromptPage.value
        viewModelScope.launch { runCatching { if (left >= 0) updateLessonReadStat(left) } }
        pageStartTime = System.currentTimeMillis()
    }

    private fun newWordsOf(page: Int): List<WordItem> {
        val words = lessonWords.value
        return pages.value.getOrNull(page)?.let { listOf(it).newWords() }.orEmpty().mapNotNull { words[it] }
    }

    fun showPagingDealWithWords() {
        val words = newWordsOf(pagingPromptPage.value).map { it.term }
        if (words.isNotEmpty()) viewModelScope.launch { wordsRequests.emit(preferences.activeLanguage() to words) }
    }

    fun showMoveToKnownWarning() = showMoveKnownTutorial(pagingPromptPage.value)

    /** The new words of the page turned from move to known, [pagingType] saying whether a page or a sentence. */
    fun markPageKnown(pagingType: String, page: Int) {
        analytics.logEvent("Words paged to known", bundleOf("type" to pagingType))
        markWordsKnown(newWordsOf(page - 1))
    }

    init {
        viewModelScope.launch { observeCurrentPage() }
        viewModelScope.launch { observeCompletedPages() }
    }

    // Completion: the lesson is completed on the server, then the complete screen follows, or first
    // the lesson's new words when some are left (CompleteLesson)
    val completingLesson = MutableStateFlow(false)
    val completionState = MutableSharedFlow<LessonCompletionState>(extraBufferCapacity = 1)
    fun setCompletionState(state: LessonCompletionState) {
        completionState.tryEmit(state)
    }
    fun completeLesson() {
        viewModelScope.launch {
            try {
                CompleteLesson(this@ReaderViewModel)()
            } catch (e: Exception) {
                completingLesson.value = false
                errorMessages.tryEmit(e.message.orEmpty())
            }
        }
    }
    /** Counts the lesson as completed; the complete screen sends the completion to the server. */
    fun saveLessonCompletion() {
        with(settingsRepository.sharedPreferences) { edit().putInt("lessonsCompleted", getInt("lessonsCompleted", 0) + 1).apply() }
        viewModelScope.launch {
            updateStreak()
            runCatching { updateUser() }
        }
    }

    // The lesson read on another device (CheckLessonUpdate), asked when the reader comes back
    internal val userPreferences get() = userSession
    internal val profileStore get() = userSession
    internal val settings get() = userSession
    val bookmarkedPage = MutableStateFlow(-1)
    val noChangeEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    suspend fun checkLessonUpdate() = runCatching { CheckLessonUpdate(this)() }
    internal val lessonObserver = LessonObserver()
    /** The lesson's sentences with their translations and notes, loaded once and followed while the reader shows. */
    internal inner class LessonObserver {
        suspend fun observe() = fetchLessonSentences()
    }
    val sentencesFlow get() = lessonSentences
    val notesState = MutableStateFlow<List<String>>(emptyList())

    // Reading stats: the share of the lesson read on each page counts as times read
    fun lessonId() = lessonId
    fun totalWordCount() = phrases.value.sumOf { it.words.size }
    fun trackLessonEngaged(type: LessonEngagedDataType, value: Double) {
        analytics.logEvent("Lesson engaged", bundleOf("type" to type.value, "value" to value, "lessonId" to lessonId))
    }
    fun logLessonEngaged(datatype: LessonEngagedDataType, data: Int) = trackLessonEngaged(datatype, data.toDouble())
    /** The lesson's sentences, whose words count as its word count (ReaderPhraseUnitsObserver). */
    val phrasesState: Flow<List<PhraseData>> get() = phrases
    // Whether the lesson is completed, kept as the reader's condition (ReaderLessonProgressObserver)
    internal val progressStore get() = this
    fun observeState(): Flow<Boolean> = lessonState.map { it?.isCompleted == true }
    val lessonCompletedCondition = MutableStateFlow(false)
    // Whether the user knows words of the language, and whether the lesson's audio can play
    // (ReaderWordCountObserver, ReaderLessonAudioObserver); the coins of the lesson's stats are
    // logged as the lesson engaged (ReaderLessonStatsObserver)
    internal val languagePrefs get() = userSession
    val wordCountCondition = MutableStateFlow(false)
    val audioEnabledState = MutableStateFlow(false)
    /** The lesson's stats as the server last counted them (updateLessonStats). */
    val lessonStateFlow = MutableStateFlow<ResultLessonStats?>(null)

    init {
        viewModelScope.launch { observeLessonProgressCondition() }
        viewModelScope.launch { observePhraseUnits() }
        viewModelScope.launch { observeWordCountCondition() }
        viewModelScope.launch { observeLessonAudio() }
        viewModelScope.launch { observeLessonStatsCoins() }
    }

    // The lesson's stats, counters and taken flag, the streak and the user: the stats follow the
    // lesson's cards and words (collectCombinedStates), the streak and the user are asked again
    // once the lesson is completed
    internal val wordRepository get() = wordStatusRepository
    internal val currentLanguageSource get() = userSession
    val locale: Locale get() = Locale.forLanguageTag(userSession.languageCode())
    internal val lessonCounterRepository get() = counterRepository
    internal val externalScope get() = viewModelScope
    internal val ioDispatcher = dispatcher + CoroutineExceptionHandler { _, e -> errorMessages.tryEmit(e.message.orEmpty()) }
    internal var statsJob: Job? = null
    val lessonCounters = MutableStateFlow<List<LibraryItemCounter>>(emptyList())
    /** The index of the track whose download was asked for; -1 before one. */
    val downloadingIndex = MutableStateFlow(-1)
    fun setDownloadingIndex(index: Int) {
        downloadingIndex.value = index
    }

    /** The lesson's audio is kept on the device once its words come, asked for once (DownloadTrack). */
    internal fun startMediaDownload(cards: Map<String, CardEntity>) {
        val url = lessonState.value?.audioUrl?.takeIf { it.isNotEmpty() } ?: return
        if (downloadingIndex.value < 0) DownloadTrack(this, 0, url)()
    }

    internal fun fetchContentStats(cards: Map<String, CardEntity>) = onStatsPair(cards to lessonWords.value)

    /** The feed's topics: a change of them fetches the lesson again (ReaderViewModelTopicsFlow). */
    internal val topicRepository = TopicRepository()
    internal inner class TopicRepository {
        fun topics(): Flow<List<String>> = settingsRepository.topics().map { it.toList() }
    }

    init {
        lessonRepository.openCourse(lessonId)
        viewModelScope.launch { ReaderViewModelTopicsFlow(this@ReaderViewModel).run() }
        // Taken once the lesson is stored
        viewModelScope.launch {
            storedLesson.filterNotNull().first()
            runCatching { updateIsTaken(lessonId) }
        }
        viewModelScope.launch { getStreak() }
        viewModelScope.launch { getLessonCounters(arrayListOf(lessonId)) }
        viewModelScope.launch { collectCombinedStates() }
    }

    /** A word with a card shows the card's status: known and ignored as such, the others as a card. */
    private fun LessonSentenceEntity.toPhrase(pageIndex: Int, cardStatuses: Map<String, Int>): PhraseData {
        var offset = 0
        return PhraseData(index, tokens.map { token ->
            val isWord = token.punct == null && !token.isNumber
            val text = token.text ?: token.punct.orEmpty()
            val startOffset = offset
            offset += text.length + token.whitespace.orEmpty().length
            val cardStatus = cardStatuses[text.lowercase(Locale.ROOT)]
            PhraseData.Token(
                text = text,
                whitespace = token.whitespace.orEmpty(),
                wordIndex = token.index,
                pageIndex = pageIndex,
                status = when {
                    !isWord -> null
                    cardStatus == CardStatus.Known.value -> WordStatus.Known
                    cardStatus == CardStatus.Ignored.value -> WordStatus.Ignored
                    cardStatus != null -> WordStatus.Card
                    token.isKnown -> WordStatus.Known
                    token.isIgnored -> WordStatus.Ignored
                    token.isUnknown -> WordStatus.New
                    else -> null
                },
                startOffset = startOffset,
                endOffset = startOffset + text.length,
                transliteration = token.transliteration,
            )
        })
    }
}

/** The pages in a row from the first whose words, looked up here, are all dealt with: none is new. */
internal fun Map<String, WordItem>.countCompletedPages(pagedContent: List<List<PhraseData.Token>>): Int =
    pagedContent.takeWhile { tokens -> tokens.none { this[it.text.lowercase(Locale.ROOT)]?.status == WordStatus.New.value } }.size

/** The first page not among [completedPages], or the last page when all are. */
internal fun ReaderViewModel.findFirstIncompletePage(completedPages: List<Int>, pages: List<List<PhraseData.Token>>): Int =
    pages.indices.firstOrNull { it !in completedPages } ?: pages.lastIndex

/** The session's active language, as the reader's stored-lesson pieces ask for it. */
internal fun UserSessionViewModelDelegate.activeLanguage(): String = currentLanguageCode
internal fun UserSessionViewModelDelegate.getLanguage() = languageFlow()
/** A reader's tooltip over [focusBounds], its text in [tooltipBounds] (ObserveTooltipSteps). */
internal fun ReaderViewModel.showTooltip(
    tooltipData: TooltipData,
    focusBounds: Rect,
    tooltipBounds: Rect = Rect(),
    allowFocusTap: Boolean = false,
    allowFocusMove: Boolean = false,
    onStepEnded: () -> Unit,
) = showTooltip(tooltipData, focusBounds, tooltipBounds, isDarkTheme = false, editModeTooltip = false, onDismissListener = onStepEnded)
