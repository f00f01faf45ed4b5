package com.torritra.feature.library

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.achievements.NotificationsController
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.BlacklistRepository
import com.torritra.core.data.repository.ChallengeRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.data.repository.NoticesRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.data.repository.UserRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.DownloadItem
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.download.DownloadState
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageStudyStats
import com.torritra.core.model.language.StreakInfo
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.notification.Notice
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.user.Profile
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestAppUsageStat
import com.torritra.core.network.result.ResultChallenge
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.network.result.Results
import com.torritra.core.premium.delegate.PromoBannerDelegate
import com.torritra.core.remoteconfig.RemoteConfig
import com.torritra.core.session.LessonStatusStore
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.TooltipData
import com.torritra.core.ui.TooltipsController
import com.torritra.feature.notifications.NotificationService
import dagger.hilt.android.lifecycle.HiltViewModel
import android.graphics.Rect
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import jobs.JobManager
import jobs.launchJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.torritra.core.common.util.DateUtils
import com.torritra.feature.library.profileMessages as showProfileMessages
import com.torritra.feature.library.timezoneCheck as checkTimezoneStep
import kotlinx.coroutines.flow.first
import shelves.shelfLessonsKey

/**
 * The library of the active language: its shelves, each with the items of its selected tab page by
 * page, their counters, the user's goals, streak and notices, and the courses being downloaded. The
 * files beside this one are its pieces; it holds what they read, under their names, and starts them.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(
    val libraryRepository: LibraryRepository,
    private val languageRepository: LanguageRepository,
    private val downloadManager: DownloadManagerDelegate,
    private val api: ApiService,
    val userSession: UserSessionViewModelDelegate,
    val profileStore: ProfileStore,
    val blacklistRepository: BlacklistRepository,
    val lessonRepository: LessonRepository,
    val profileRepository: ProfileRepository,
    val challengeRepository: ChallengeRepository,
    val statsRepository: LessonStatusStore,
    val noticesRepository: NoticesRepository,
    val notificationsRepository: NotificationService,
    val userRepository: UserRepository,
    val appPreferences: PreferenceStore,
    val navigationRouter: NavGraphController,
    val notificationHandler: NotificationsController,
    val promoRepository: PromoBannerDelegate,
    val jobManager: JobManager,
    private val tooltipsController: TooltipsController,
    private val remoteConfig: RemoteConfig,
    val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /** The search's own shelf, which it shows as the library shows one. */
    data class ShelfState(val shelf: LibraryShelf)

    // The repositories under the names that the pieces use.
    val shelfRepository: LibraryRepository get() = libraryRepository
    val feedRepository: LibraryRepository get() = libraryRepository
    val repository: LibraryRepository get() = libraryRepository
    val lessonDataSource: LibraryRepository get() = libraryRepository
    val progressRepository: LessonStatusStore get() = statsRepository
    val milestonesRepository: LessonStatusStore get() = statsRepository
    val studyStatsRepository: LanguageRepository get() = languageRepository
    val topicsRepository: LanguageRepository get() = languageRepository
    val courseLikeRepository: LibraryRepository get() = libraryRepository
    val settingsStore: PreferenceStore get() = appPreferences
    val navigationRequests: NavGraphController get() = navigationRouter

    /** The pieces' state is changed on the main thread, where the screen reads it. */
    val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
    val networkDispatcher: CoroutineDispatcher get() = ioDispatcher
    val errorHandler = CoroutineExceptionHandler { _, e -> e.printStackTrace() }

    // The user, the active language and the header

    val profile: StateFlow<Profile> = profileStore.profile().stateIn(viewModelScope, SharingStarted.Eagerly, Profile())

    val selectedLanguage: StateFlow<Language?> =
        languageRepository.observeActiveLanguage().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Whether the profile shows a mark: the user has unread notifications. */
    val profileFlag = MutableStateFlow(false)

    val messageCount = MutableStateFlow(0)

    /** The user's cards of the active language, as the server counts them. */
    val cardCount = MutableSharedFlow<Results<ResultVocabularyCard>>(replay = 1)

    /** The count of the user's new cards (status 0) of the active language, not studied yet. */
    val newWords = MutableStateFlow(0)

    val languageDropdown = MutableStateFlow(false)

    val menuDropdown = MutableStateFlow(false)

    val navigation = MutableStateFlow(LibraryNavigation.Main)
    val showMain: StateFlow<Boolean> = navigation.map { it == LibraryNavigation.Main }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val showHeader = MutableStateFlow(true)

    // The shelves

    /** The active language's code and the levels that its feed shows; each change loads the library again. */
    val levelSelections: StateFlow<Map<String, Map<LearningLevel, Boolean>>> =
        appPreferences.feedLevels().stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    val languageUpdates: Flow<Pair<String, List<LearningLevel>>> =
        combine(userSession.currentLanguageFlow.filter { it.isNotEmpty() }, userSession.languageFlow(), levelSelections) { code, language, levels ->
            ShelvesWithFeedLevels(this).invoke(language?.takeIf { it.code == code }, levels)
        }.distinctUntilChanged()

    val shelves = MutableStateFlow<List<LibraryShelf>>(emptyList())
    /** The shelves of the language in their order, as the list shows them. */
    val shelfSet = LinkedHashSet<LibraryShelf>()
    val shelvesStatus = MutableStateFlow(DataResource.Status.LOADING)
    val loadingStatus = MutableStateFlow(DataResource.Status.LOADING)
    val isFirstLoad = MutableStateFlow(true)
    val visibleShelfCount = MutableStateFlow(SHELVES_PAGE)

    /** Each shelf's selected tab, by the shelf's code. */
    val shelfTabs: MutableMap<String, LibraryTab> = ConcurrentHashMap()
    val selectedStates: MutableMap<String, LibraryTab> get() = shelfTabs
    val tabs: MutableMap<String, LibraryTab> get() = shelfTabs

    /** Each shelf's row: its items, its empty state or its loading state. */
    val shelfItems: MutableMap<LibraryShelf, LibraryAdapter.Item> = ConcurrentHashMap()
    val shelfStates: MutableMap<LibraryShelf, LibraryAdapter.Item> get() = shelfItems
    val itemCache: MutableMap<LibraryShelf, LibraryAdapter.Item> get() = shelfItems

    /** The counters of each shelf tab's items, by the tab's key. */
    val libraryCounters: MutableMap<String, List<LibraryItemCounter>> = ConcurrentHashMap()
    val pageCache: MutableMap<String, List<LibraryItemCounter>> get() = libraryCounters

    /** The items of each shelf tab that the user has opened, by the tab's key. */
    val shelfLessons: MutableMap<String, List<LibraryItem>> = ConcurrentHashMap()
    val sectionCache: MutableMap<String, List<LibraryItem>> get() = shelfLessons

    val lessonCounters = MutableStateFlow<Map<Int, LibraryItemCounter>>(emptyMap())
    val favoriteIds = MutableStateFlow<Set<Int>>(emptySet())
    val completedIds = MutableStateFlow<Set<Int>>(emptySet())

    val blacklistedCourses = MutableStateFlow<Set<Any?>>(emptySet())
    val blacklistedSources = MutableStateFlow<Set<Any?>>(emptySet())

    /** The courses whose lessons are downloading, with the lessons still to come. */
    val downloadingCourses = MutableStateFlow<Map<Int, Set<Int>>>(emptyMap())

    /** The courses whose lessons have all been downloaded while the app runs. */
    val downloadedCourses = MutableStateFlow<Set<Int>>(emptySet())

    /** The courses in progress: taken, and not read to their end. */
    val inProgressCourses = MutableStateFlow(CoursesMeta(emptyList()))
    val inProgress = MutableStateFlow<List<Int>>(emptyList())

    /** Today's known and new words of each of the user's languages. */
    val lingqsKnownByDay = MutableStateFlow<List<LingQsKnownSeries>>(emptyList())

    // What the list is built from, and the list

    val channel = Channel<Unit>(Channel.CONFLATED)
    val _items = MutableStateFlow<List<LibraryAdapter.Item>>(emptyList())
    val libraryContent: StateFlow<List<LibraryAdapter.Item>> get() = _items
    val refreshTrigger: Flow<Any?> = merge(profile, profileFlag, showHeader, showMain)
    val libraryUiState = MutableStateFlow<LibraryUiState>(LibraryUiState.Loading)
    val _resourceState = MutableStateFlow<ResourceState>(ResourceState.Success(DataResource.Status.LOADING))
    val _tooltip = MutableStateFlow<Triple<Int, TooltipStep?, Boolean>>(Triple(-1, null, false))
    val tooltip: StateFlow<Triple<Int, TooltipStep?, Boolean>> get() = _tooltip
    val shownTooltip = MutableStateFlow<ShownTooltip?>(null)

    /** A tooltip on screen, with where it points and what a tap on its target does. */
    class ShownTooltip(val data: TooltipData, val target: Rect, val position: Rect, val onTargetClick: () -> Unit)

    // Goals, streak, notices and promos

    val goalsStatus = MutableStateFlow(DataResource.Status.LOADING)
    val goalsProgress = MutableStateFlow<Pair<Int, Double>?>(null)
    val streakStatus = MutableStateFlow(DataResource.Status.LOADING)
    val studyStatsState = MutableStateFlow<LanguageStudyStats?>(null)
    val statusFlow: StateFlow<DataResource.Status> get() = streakStatus
    val secondaryStatus: StateFlow<DataResource.Status> get() = goalsStatus
    val studyStatsFlow: StateFlow<LanguageStudyStats?> get() = studyStatsState
    val progressFlow: StateFlow<Pair<Int, Double>?> get() = goalsProgress
    val languageStreak = MutableStateFlow<Pair<StreakInfo, String>?>(null)
    val noticeState = MutableStateFlow<Notice?>(null)
    val challengeNotice: StateFlow<Notice?> get() = noticeState
    val monthlyChallenges = MutableStateFlow<Pair<Notice, List<ResultChallenge>>?>(null)
    val placements: StateFlow<List<LibraryPromo>> =
        combine(promoRepository.promoData, promoRepository.canShowPromoClose) { promo, canClose ->
            if (promo.canShowBanner) listOf(LibraryPromo(LIBRARY_TOP, promo.type, canClose)) else emptyList()
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // What the screen is asked to do

    val itemNavigation = MutableStateFlow<LibraryItemSelection?>(null)
    val buyLessonPrompt = MutableStateFlow<LibraryItemSelection?>(null)
    val buyPremiumLessonFlow = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 1)
    val showBuyPremiumLessonFlow = MutableSharedFlow<Triple<Int, Int, Int>>(extraBufferCapacity = 1)
    val confirmNavigation = MutableSharedFlow<Destination>(extraBufferCapacity = 1)
    val searchQueries = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val delayedActions = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val libraryRemoteConfig = MutableSharedFlow<Map<String, String>>(replay = 1)

    /** The lessons bought while the app runs, whose rows change with them. */
    val lessonsFlow: Flow<Set<Int>> = lessonRepository.purchasedLessons()

    /** The tabs saved for each shelf: a saved tab becomes the shelf's selected one. */
    val mapFlow: Flow<Map<String, String>> = appPreferences.selectedShelfTabs().onEach { saved ->
        shelfSet.forEach { shelf -> shelf.tabs.firstOrNull { it.code == saved[shelf.code] }?.let { shelfTabs[shelf.code] = it } }
    }

    private val downloadJobs = mutableMapOf<Int, Job>()
    private var downloadWorker: Job? = null

    init {
        viewModelScope.launch { observeChannel() }
        viewModelScope.launch { observeLanguage() }
        viewModelScope.launch { observeShelvesFilter() }
        viewModelScope.launch { observeRefreshTrigger() }
        viewModelScope.launch { observeSessionState() }
        viewModelScope.launch { observeStatus() }
        viewModelScope.launch { observeStudyStats() }
        viewModelScope.launch { observeProgress() }
        viewModelScope.launch { CombinedFlagsObserver(this@LibraryViewModel).invoke(this) }
        viewModelScope.launch { LessonsObserver(this@LibraryViewModel).invoke(this) }
        viewModelScope.launch { loadingStatus.collect { observeStatus(it) } }
        viewModelScope.launch {
            loadingStatus.collect {
                libraryUiState.value = when (it) {
                    DataResource.Status.LOADING -> LibraryUiState.Loading
                    else -> if (shelfSet.isEmpty()) LibraryUiState.Empty else LibraryUiState.Success
                }
            }
        }
        viewModelScope.launch { runCatching { languageRepository.load() } }
        observeDownloadWorker()
    }

    // The language: ObserveLanguage starts these for each language.

    suspend fun observeShelves(language: String, learningLevels: List<LearningLevel>) = observeShelvesFlow(language, learningLevels)

    suspend fun observeShelvesStartBody() = ShelvesLoadingStarter(this).invoke()

    suspend fun observeShelvesCollectBody(shelves: List<BaseLibraryShelf>) = ShelvesCollector(this).invoke(shelves)

    suspend fun networkUpdateShelves() {
        ShelvesUpdater(this).invoke()
        // The cards and the new cards of the language, for the header.
        runCatching { api.cards(userSession.currentLanguageCode, null, null, null, 1, 1) }.onSuccess { cardCount.emit(it) }
        checkForUnusedWords()
    }

    suspend fun getStreak() = collectStreak()

    suspend fun getGoals() = loadGoals()

    suspend fun getLanguageStreak() = loadLanguageStreak()

    suspend fun getBlacklistedCourses() = loadBlacklistedCourses()

    suspend fun getBlacklistedSources() = loadBlacklistedSources()

    /** The notices of the language: collecting them starts again (the screen asks on each resume). */
    fun getNotices() {
        viewModelScope.launchJob(jobManager, dispatcher, "collect notices") { collectNotices() }
    }

    /** Refreshes what the language's header and stats show. */
    suspend fun loadLanguageData() {
        checkForMessageCount()
        updateGoals()
        updateLanguageStreak()
        updateMilestones()
        runCatching { updateUserDataDetails(viewModelScope) }
        refreshKnownByDay()
    }

    private suspend fun refreshKnownByDay() {
        val languages = runCatching { languageRepository.observeLanguages().first() }.getOrDefault(emptyList())
        lingqsKnownByDay.value = languages.mapNotNull { language ->
            runCatching { api.languageProgress(language.code, LanguageProgressInterval.Today.value) }.getOrNull()?.let {
                LingQsKnownSeries(language.code, listOf(LingQsKnownByDay(DateUtils.today(), it.knownWords, it.cardsCreated)))
            }
        }
    }

    // The shelves: ObserveShelvesFilter prepares and loads them.

    /** Each shelf has its saved tab (or its first) selected and shows loading until its items come. */
    suspend fun prepareShelves(shelves: Collection<LibraryShelf>) {
        val saved = appPreferences.selectedShelfTabs().first()
        shelves.forEach { shelf ->
            val tab = shelf.tabs.firstOrNull { it.code == saved[shelf.code] } ?: shelfTabs[shelf.code]?.takeIf { it in shelf.tabs } ?: shelf.tabs.firstOrNull()
            tab?.let { shelfTabs[shelf.code] = it }
            if (shelfItems[shelf] == null) shelfItems[shelf] = LibraryAdapter.Item.ShelfLoading(shelf)
        }
        updateViewState()
    }

    /** Collects the shelf's selected tab's items and fetches their first page; [refresh] fetches their counters too. */
    fun loadShelf(shelf: LibraryShelf, refresh: Boolean) {
        val tab = shelfTabs[shelf.code]
        val key = shelf.shelfLessonsKey(tab)
        val language = userSession.currentLanguageCode
        viewModelScope.launchJob(jobManager, dispatcher, "shelf ${shelf.code}") {
            launch { LibraryItemsForShelfLoader(this@LibraryViewModel, key, shelf, refresh).load() }
            fetchLibraryItemsNetwork(null, shelf, language, null)
        }
    }

    /** Fetches the counters of the loaded items of [ids] from the server. */
    suspend fun networkLibraryCounters(type: String, ids: ArrayList<Int>) {
        val items = shelfItems.values.filterIsInstance<LibraryAdapter.Item.ShelfItems>().flatMap { it.content.items }
            .filterIsInstance<LibraryItem>().filter { it.type == type && it.id in ids }.distinctBy { it.id }
        if (items.isNotEmpty()) LibraryCountersLoader(type, this, ArrayList(items)).invoke()
    }

    // The list: the pieces rebuild it through the channel, which builds it once a burst is over.

    fun updateViewState() {
        channel.trySend(Unit)
    }

    fun updateLibrary() = updateViewState()

    fun reload() = updateViewState()

    /** The counters changed: the screen's counters, favourites, completed lessons and courses in progress follow. */
    fun refreshShelves() {
        val counters = libraryCounters.values.flatten().associateBy { it.id }
        lessonCounters.value = counters
        favoriteIds.value = counters.values.filter { it.isFavorite }.map { it.id }.toSet()
        completedIds.value = counters.values.filter { (it.progress ?: 0f) >= 1f }.map { it.id }.toSet()
        val courses = shelfItems.values.filterIsInstance<LibraryAdapter.Item.ShelfItems>().flatMap { it.content.items }
            .filterIsInstance<LibraryItem>().filter { it.type == LibraryItemType.Collection.value }
        inProgressCourses.value = CoursesMeta(
            courses.filter { counters[it.id]?.let { c -> c.isTaken && (c.progress ?: 0f) < 1f } == true }.map { it.id }.distinct(),
        )
        updateViewState()
    }

    fun updateInProgress(courses: List<Int>) {
        inProgress.value = courses
    }

    // The screen's actions

    /** Loads the library again: the shelves and their first pages, the header and the stats. */
    fun refresh() {
        val language = userSession.currentLanguageCode
        if (language.isEmpty()) return
        isFirstLoad.value = true
        viewModelScope.launch {
            networkUpdateShelves()
            shelfSet.take(visibleShelfCount.value).forEach { loadShelf(it, true) }
            runCatching { BlacklistLoader(this@LibraryViewModel).invoke() }
            loadLanguageData()
        }
    }

    fun refreshLibrary() = refresh()

    /** The next page of items of every shown shelf whose selected tab has more. */
    fun nextLibraryPage() {
        val language = userSession.currentLanguageCode
        shelfSet.take(visibleShelfCount.value).forEach { shelf ->
            val token = libraryRepository.nextPageToken(shelf.shelfLessonsKey(shelfTabs[shelf.code])) ?: return@forEach
            viewModelScope.launchJob(jobManager, dispatcher, "page ${shelf.code}") { fetchLibraryItemsNetwork(null, shelf, language, token) }
        }
    }

    /** The next shelves, once the list is scrolled to its end. */
    fun nextUploadPage() {
        val count = visibleShelfCount.value
        if (count >= shelfSet.size) return
        visibleShelfCount.value = count + SHELVES_PAGE
        shelfSet.drop(count).take(SHELVES_PAGE).forEach { loadShelf(it, true) }
    }

    /** A shelf's failed or empty list is loaded again. */
    fun updateSections(position: Int) {
        val shelf = shelfSet.elementAtOrNull(position) ?: return
        shelfItems[shelf] = LibraryAdapter.Item.ShelfLoading(shelf)
        updateViewState()
        loadShelf(shelf, true)
    }

    /** Selects the shelf's tab [collectionNum], keeps it for the next time and loads its items. */
    fun updateSettings(index: Int, collectionNum: Int, setting: LibraryTab, view: View, toggle: Boolean) {
        val shelf = shelfSet.elementAtOrNull(index) ?: return
        if (!toggle || shelf.tabs.getOrNull(collectionNum) != setting || shelfTabs[shelf.code] == setting) return
        shelfTabs[shelf.code] = setting
        shelfItems[shelf] = LibraryAdapter.Item.ShelfLoading(shelf)
        updateViewState()
        viewModelScope.launch { selectTabFor(shelf, collectionNum) }
        loadShelf(shelf, true)
    }

    fun selectNavigation(navigation: LibraryNavigation, animate: Boolean) {
        this.navigation.value = navigation
    }

    /** Pins the shelf at the top of the library, or unpins it. */
    fun changePinnedStatus(shelf: LibraryShelf) {
        viewModelScope.launch { runCatching { ChangePinnedStatusAction(this@LibraryViewModel, shelf).invoke() } }
    }

    /** Opens the whole shelf of [sid], on its tab of [lid]'s items; a shelf opens only once confirmed. */
    fun openAll(titleId: Int, date: String, courses: List<LibraryItem>, demo: Boolean, lid: String, sid: String) {
        val shelf = shelfSet.firstOrNull { it.code == sid } ?: return
        viewModelScope.launch {
            val url = DefaultTabApiUrlAction(this@LibraryViewModel, shelf).invoke()
            confirmNavigation.emit(Destination.Shelf(shelf, shelf.tabs.firstOrNull { it.apiUrl == url } ?: shelfTabs[shelf.code]))
        }
    }

    fun toggleLanguageDropdown(show: Boolean) {
        languageDropdown.value = show
        if (show) menuDropdown.value = false
    }

    fun toggleMenuDropdown(show: Boolean) {
        menuDropdown.value = show
        if (show) languageDropdown.value = false
    }

    /** The language chosen in the selector ("language" in [bundle]); the library follows the profile's. */
    fun chooseLanguage(bundle: Bundle) {
        languageDropdown.value = false
    }

    fun updateUser() {
        viewModelScope.launch { runCatching { updateUser(this) } }
    }

    /** The count of the language's notifications, and whether any is unread. */
    fun checkForMessageCount() {
        val language = userSession.currentLanguageCode
        if (language.isEmpty()) return
        viewModelScope.launch {
            runCatching { api.notifications(language, 1) }.onSuccess { result ->
                messageCount.value = result.count
                profileFlag.value = result.results.orEmpty().any { it.isNew == true }
            }
        }
    }

    /** The count of the new cards, for the header. */
    fun checkForUnusedWords() {
        val code = userSession.currentLanguageCode
        if (code.isEmpty()) return
        viewModelScope.launch {
            runCatching { api.cards(code, null, 0, null, 1, 1) }.onSuccess { if (code == userSession.currentLanguageCode) newWords.value = it.count }
        }
    }

    fun updateNotifications() {
        viewModelScope.launch { runCatching { updateNotifications(this) } }
    }

    fun timezoneCheck() {
        viewModelScope.launch { runCatching { checkTimezoneStep() } }
    }

    fun profileMessages() {
        viewModelScope.launch { runCatching { showProfileMessages() } }
    }

    /** A minute on the library counts as reading time. */
    fun trackStudyTime() {
        val language = userSession.currentLanguageCode
        viewModelScope.launch { runCatching { api.appUsage(language, RequestAppUsageStat(readingUsage = 1.0)) } }
    }

    fun fetchRemoteConfig(userProperties: Map<String, String>) {
        viewModelScope.launch { libraryRemoteConfig.emit(remoteConfig.fetch(userProperties)) }
    }

    fun isTooltipShown(step: TooltipStep) = tooltipsController.isTooltipShown(step)

    fun hasFinishedTooltips() = tooltipsController.isTooltipShown(TooltipStep.Finished)

    suspend fun networkMonthlyChallenges() = MonthlyChallengesLoader(this).invoke()

    fun showTooltip(
        tooltipData: TooltipData,
        viewBoundsOfTarget: Rect,
        viewBoundsOfVisuals: Rect,
        finish: Boolean,
        backgroundTrigger: Boolean,
        onTargetClick: () -> Unit,
    ) {
        shownTooltip.value = ShownTooltip(tooltipData, viewBoundsOfTarget, viewBoundsOfVisuals, onTargetClick)
    }

    /** The first lesson's tooltip was tapped: it doesn't show again, and the lesson opens. */
    fun showShelfTooltipDetail(course: LibraryItemsAdapter.AdapterItem.Lesson?) {
        tooltipsController.setTooltipShown(TooltipStep.ChooseFirstLesson)
        shownTooltip.value = null
        course?.let { itemNavigation.value = LibraryItemSelection(it.lesson) }
    }

    // The items' actions

    /** Opens the item, unless it is to be bought first. */
    fun selectItem(item: LibraryItem) {
        viewModelScope.launch { NavigateAction(LibraryItemSelection(item), this@LibraryViewModel, true).invoke() }
    }

    /** Buys the lesson for [price] coins; [onBought] runs once it is the user's. */
    fun buyLesson(lessonId: Int, price: Int, onBought: () -> Unit) {
        viewModelScope.launch {
            runCatching { BuyLessonAction(this@LibraryViewModel, lessonId, price).invoke() }.onSuccess { onBought() }
        }
    }

    fun blacklistCourse(course: LibraryItem) {
        viewModelScope.launch {
            runCatching { BlacklistCourseAction(this@LibraryViewModel, userSession.languageFlow().value?.pk ?: 0, course.id.toString()).invoke() }
        }
    }

    fun blacklistSource(lesson: LibraryItem) {
        val source = lesson.source?.name ?: return
        viewModelScope.launch { runCatching { BlacklistSourceAction(this@LibraryViewModel, source).invoke() } }
    }

    fun removeFromBlacklist(item: LibraryItem) {
        viewModelScope.launch {
            runCatching {
                if (item.type == LibraryItemType.Collection.value) removeBlacklistCourse(item.id)
                else item.source?.name?.let { removeBlacklistSource(it) }
            }
        }
    }

    fun likeLesson(lesson: LibraryItem) {
        viewModelScope.launch {
            runCatching { LikeLessonAction(this@LibraryViewModel, lesson.id, LqAnalyticsValues.LikeLocation.Library).invoke() }
                .onSuccess { refresh() }
        }
    }

    fun saveLesson(lesson: LibraryItem) {
        viewModelScope.launch { runCatching { updateSave(lesson.id, true) }.onSuccess { refresh() } }
    }

    fun likeCourse(course: LibraryItem) {
        viewModelScope.launch { runCatching { updateCourseLike(course.id) }.onSuccess { refresh() } }
    }

    fun closePromo() {
        viewModelScope.launch { ClosePromoAction(this@LibraryViewModel).invoke() }
    }

    // Downloads

    /** Queues the audio of each of the course's lessons. */
    fun downloadCourse(courseId: Int) {
        if (courseId in downloadingCourses.value) return
        val code = userSession.currentLanguageCode
        downloadJobs[courseId] = viewModelScope.launch {
            try {
                val lessons = libraryRepository.courseLessons(code, courseId)
                downloadedCourses.update { it - courseId }
                downloadingCourses.update { it + (courseId to lessons.map { lesson -> lesson.id }.toSet()) }
                lessons.forEach { downloadManager.enqueueDownload(DownloadItem(code, it.id, it.audioUrl.orEmpty(), false)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                downloadingCourses.update { it - courseId }
            }
        }
    }

    fun cancelDownload(courseId: Int) {
        downloadJobs.remove(courseId)?.cancel()
        val lessons = downloadingCourses.value[courseId] ?: return
        downloadingCourses.update { it - courseId }
        downloadManager.cancelAllDownloadsFor(userSession.currentLanguageCode, ArrayList(lessons))
    }

    /** Follows the downloads: a course is downloaded once all its lessons are ready. */
    fun observeDownloadWorker() {
        if (downloadWorker?.isActive == true) return
        downloadWorker = viewModelScope.launch {
            downloadManager.getDownloads().collect { state ->
                if (state is DownloadState.Downloading) {
                    val done = downloadingCourses.value.filterValues { it == setOf(state.download.lessonId) }.keys
                    downloadingCourses.update { courses ->
                        courses.mapValues { it.value - state.download.lessonId }.filterValues { it.isNotEmpty() }
                    }
                    downloadedCourses.update { it + done }
                }
            }
        }
    }

    fun pauseObserveDownloadWorker() {
        downloadWorker?.cancel()
    }

    /** Opens the user's own course to add lessons to, the first of "My courses"; -1 when none. */
    fun createCustomCourse(onCreated: (Int) -> Unit) {
        val course = shelfItems.entries.firstOrNull { it.key.code == MY_COURSES }?.value
            .let { it as? LibraryAdapter.Item.ShelfItems }?.content?.items?.filterIsInstance<LibraryItem>()
            ?.firstOrNull { it.type == LibraryItemType.Collection.value && it.isPrivate }
        onCreated(course?.id ?: -1)
    }

    companion object {
        const val SHELVES_PAGE = 3
        const val ITEMS_PAGE = com.torritra.core.data.repository.SHELF_PAGE
        private const val MY_COURSES = "my_courses"
        const val LIBRARY_TOP = "top"
    }
}
