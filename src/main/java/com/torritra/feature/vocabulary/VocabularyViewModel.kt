package com.torritra.feature.vocabulary

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.toVocabularyCard
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.ExportType
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.session.LessonStatusStore
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.vocabulary.VocabularyAdapter.AdapterItem
import com.torritra.feature.vocabulary.VocabularyAdapter.SelectedContent
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** What makes the vocabulary list load again: from its first page. */
enum class VocabularyUpdate { REFRESH }

/** What the user asks of the vocabulary tab outside its list. */
sealed class VocabularyEvent {
    object OnStatsClicked : VocabularyEvent()
    object OnSettingsClicked : VocabularyEvent()
    data class OnMenuItemClicked(val item: VocabularyMenuItem) : VocabularyEvent()
}

/** The list's loading state and the error to show once. */
data class VocabularyState(
    val isLoading: Boolean = false,
    val progressMessageId: Int? = null,
    val error: String? = null,
)

/** How far an export has come. */
enum class ExportStatus { Started, Completed, Failed }

/** The user as the tab's pages show them: premium or not, and their daily goal of words. */
data class VocabularyUser(val isPremium: Boolean, val settings: Settings?) {
    data class Settings(val goal: Goal?)
    data class Goal(val dailyWords: Int)
}

/**
 * The vocabulary tab: the active language's cards from the server, page by page, narrowed by the
 * search text and the content filter (all, phrases, due for review); status changes, new terms
 * and exports of the cards.
 */
@HiltViewModel
class VocabularyViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val repository: CardRepository,
    private val userSession: UserSessionViewModelDelegate,
    profileStore: ProfileStore,
    preferenceStore: PreferenceStore,
    val vocabularyPreferences: UtilStore,
    val flowDispatcher: CoroutineDispatcher,
    savedStateHandle: SavedStateHandle,
    val statsRepository: LessonStatusStore,
    lessonRepository: LessonRepository,
    val navigationRouter: NavGraphController,
) : ViewModel() {

    /** The destination that opened the tab ([collectContentSelection]). */
    val navigator = VocabularyNavigator(savedStateHandle)

    /** The active language, as the pieces ask for it. */
    internal val languageService get() = userSession

    val searchText = MutableStateFlow("")
    val selectedContent = MutableStateFlow(SelectedContent.All)

    /** The list's filter as the pieces name it: the content shown, the text searched and the language that it is for (blank: the active one). */
    inner class Filter {
        var value: SelectedContent
            get() = selectedContent.value
            set(content) {
                selectedContent.value = content
            }
        val query: String get() = searchText.value
        var languageCode = ""
    }
    val filter = Filter()
    /** Whether the list searches a term of the filter's language ([observeActiveLanguage]). */
    val dictionaryActive = MutableStateFlow(false)
    private val statusFilter = MutableStateFlow(CardStatus.New to CardStatus.Known)

    /** The page listed, from 1, and how many pages the cards fill. */
    val pageNumber = MutableStateFlow(1)
    val currentPage get() = pageNumber
    val pageCount = MutableStateFlow(1)
    /** The page listed of the pages, as the page view shows it. */
    val pageIndex: Flow<String> = combine(currentPage, pageCount) { page, count -> pageIndex(page, count) }
    /** The page listed and the number of pages, for the dialog that picks a page. */
    val pages = mutableEventFlow<Pair<Int, Int>>()

    /** The cards of the page listed. */
    val vocabularyItems = MutableStateFlow<List<Any?>>(emptyList())
    val status = MutableStateFlow(DataResource.Status.LOADING)
    /** Whether the search or the content filter narrows the cards. */
    val isFiltered: StateFlow<Boolean> = combine(searchText, selectedContent) { text, content -> text.isNotBlank() || content != SelectedContent.All }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /** Whether the user made any card in the language. */
    val hasCreatedLingqs = MutableStateFlow(false)
    /** Review is offered while cards are listed. */
    val isButtonEnabled: Flow<Boolean> = vocabularyItems.map { it.isNotEmpty() }

    val vocabularyState = MutableStateFlow(VocabularyState())

    /** The list's loading as a status, for the tab's loading bar. */
    val loadingStatus: Flow<DataResource.Status> = status

    @Suppress("UNCHECKED_CAST")
    val listItems: StateFlow<List<AdapterItem>> = combineTransform(
        listOf<Flow<Any?>>(
            vocabularyItems, selectedContent, statusFilter, status,
            combine(searchText, hasCreatedLingqs) { text, created -> emptyTitleDescription(text, created) }, repository.searchCount,
        ),
    ) { values -> combineTransform(this, values) }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val user: StateFlow<VocabularyUser?> =
        combine(profileStore.subscriptionDetails(), preferenceStore.dailyGoal()) { subscription, goal ->
            VocabularyUser(subscription.isActive == true, VocabularyUser.Settings(goal.toIntOrNull()?.let { VocabularyUser.Goal(it) }))
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val navigateToVocabularyCard = mutableEventFlow<VocabularyCard>()
    /** The languages chosen, or the choice cleared ([SelectionEventsCollector]). */
    val selectionEvents = mutableEventFlow<SelectionEvent>()
    val launchVocabularySettings = mutableEventFlow<String>()
    val launchVocabularyStats = mutableEventFlow<Unit>()
    val launchEditWord = mutableEventFlow<String>()
    val searchVocabulary = mutableEventFlow<String>()
    val showError = mutableEventFlow<Throwable>()
    val showToastId = mutableEventFlow<Int>()
    val launchExport = mutableEventFlow<ExportType>()
    val launchExportAll = mutableEventFlow<ExportType>()
    val exportStatus = mutableEventFlow<ExportStatus>()
    val exportFile = mutableEventFlow<File>()

    /** The export that waits for the storage permission (before Android 10). */
    private var pendingExport: Pair<ExportType, Boolean>? = null

    private var loadJob: Job? = null

    /** True when a lesson was completed ([observeLessonState]). */
    val lessonStateFlow = lessonRepository.lessonStateFlow()

    /** A completed lesson moved its words' states on: the cards are listed again from the first page. */
    fun reloadLessonStates() = refreshWords()

    /** The days of the active language's streak, counted again as the streaks change ([observeStreak]). */
    val streakDays = MutableStateFlow(0)

    suspend fun calculateStreak() = statsRepository.languageStreak(languageService.currentLanguageCode).first()?.days ?: 0

    /** The tabs' events: the tab selected again, or reset after the language changed ([collectEvents]). */
    val events: Flow<Destination> get() = navigationRouter.tabEvents()

    init {
        viewModelScope.launch { observeActiveLanguage() }
        viewModelScope.launch {
            // A new active language lists its own cards (observeActiveLanguage); changed filters list theirs.
            var listed: String? = null
            combine(userSession.currentLanguageFlow, vocabularyPreferences.vocabularySearchQueries()) { language, queries -> language to queries[language] }
                .collectLatest { (language, query) ->
                    val filters = query ?: VocabularySearchQuery()
                    statusFilter.value = filters.minStatus.toCardStatus() to filters.maxStatus.toCardStatus()
                    val sameLanguage = language == listed
                    listed = language
                    if (sameLanguage) {
                        refreshCards(this)
                        observeHasCreatedLingqs()
                    }
                }
        }
        viewModelScope.launch { observeTerms() }
        viewModelScope.launch { observeRemovedTerms() }
        viewModelScope.launch { observeLessonState() }
        viewModelScope.launch { observeStreak() }
    }

    /** The cards listed, as the pieces name them. */
    val cardsState get() = vocabularyItems

    /** Whether the user made cards in the language, for the empty row ([observeActiveLanguage]). */
    suspend fun refreshData() = observeHasCreatedLingqs()

    /** The cards of the filter's content, from their first page. */
    fun refreshWords() = updateList(VocabularyUpdate.REFRESH)

    /** The pages that the cards fill. */
    fun refreshCounts() = getTotalPages(viewModelScope)

    /** The page index starts again at the first page of the content chosen. */
    fun refreshSelection() {
        currentPage.value = 1
    }

    /** Cards changed elsewhere (the word popup), each by its term. */
    val tokenEditFlow get() = repository.cardChanges()

    /** The listed card of this term is read again from the server ([added]), or leaves the list. */
    internal suspend fun List<String>.update(added: Boolean) {
        val language = languageService.getSelectedLanguage()
        forEach { term ->
            val changed = if (added) repository.getCard(language, term)?.toVocabularyCard(language) else null
            vocabularyItems.value = cards.mapNotNull { if (!it.term.equals(term, ignoreCase = true)) it else changed ?: it.takeIf { added } }
        }
    }

    /** Lists the page [currentPage] of the cards. */
    fun loadPage() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { listPage() }
    }

    /** Lists the cards from their first page again; a listing under way ends, and a newer one ends this one. */
    suspend fun reloadCards() {
        currentPage.value = 1
        val current = currentCoroutineContext()[Job]
        if (loadJob !== current) {
            loadJob?.cancel()
            loadJob = current
        }
        listPage()
    }

    /** Lists the page, or shows why it failed. */
    private suspend fun listPage() {
        try {
            observeVocabulary()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            status.value = DataResource.Status.ERROR
            vocabularyState.value = VocabularyState(error = e.message ?: e.toString())
        }
    }

    fun updateList(update: VocabularyUpdate) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { refreshCards(this) }
    }

    /** Counts the pages of the cards found, and keeps the page listed among them. */
    fun getTotalPages(scope: CoroutineScope) {
        scope.launch {
            val pageSize = vocabularyPreferences.vocabularySearchQueries().first()[languageService.currentLanguageCode]?.pageSize ?: 20
            pageCount.value = maxOf(1, (repository.searchCount.value + pageSize - 1) / pageSize)
            resetCurrentPage(this)
        }
    }

    /** The page listed, within the pages there are. */
    fun computeCurrentPage() = currentPage.value.coerceIn(1, pageCount.value)

    /** The page view was tapped: the pages to pick from. */
    fun showPages() {
        pages.tryEmit(currentPage.value to pageCount.value)
    }

    private val cards get() = vocabularyItems.value.filterIsInstance<VocabularyCard>()

    fun errorShown() {
        vocabularyState.value = vocabularyState.value.copy(error = null)
    }


    fun onEvent(event: VocabularyEvent) {
        when (event) {
            VocabularyEvent.OnStatsClicked -> launchVocabularyStats.tryEmit(Unit)
            VocabularyEvent.OnSettingsClicked -> launchVocabularySettings.tryEmit(userSession.currentLanguageCode)
            is VocabularyEvent.OnMenuItemClicked -> when (event.item) {
                VocabularyMenuItem.Settings -> launchVocabularySettings.tryEmit(userSession.currentLanguageCode)
                VocabularyMenuItem.Export -> launchExport.tryEmit(ExportType.Csv)
                VocabularyMenuItem.ExportAll -> launchExportAll.tryEmit(ExportType.Csv)
                VocabularyMenuItem.ExportAnki -> launchExport.tryEmit(ExportType.Anki)
                VocabularyMenuItem.ExportAllAnki -> launchExportAll.tryEmit(ExportType.Anki)
            }
        }
    }

    /** A card's row was tapped: its card opens. */
    fun onVocabularyTutorialDismissed(card: VocabularyCard) {
        navigateToVocabularyCard.tryEmit(card)
    }

    /** The content filter (all, phrases, due for review) was chosen. */
    fun onSearchTextChanged(content: SelectedContent) {
        selectedContent.value = content
        updateList(VocabularyUpdate.REFRESH)
    }

    /** The search field was submitted. */
    fun onTagSearchTextChanged(query: String) {
        searchText.value = query.trim()
        updateList(VocabularyUpdate.REFRESH)
    }

    /** A status of the card was tapped: the card takes that status on the server. */
    fun onTagOnlyMarkedToggled(card: VocabularyCard, status: Int) {
        viewModelScope.launch {
            try {
                val changed = repository.networkUpdateCard(card.language, card.id, mapOf("status" to status))
                vocabularyItems.value = cards.map { if (it.id == changed.pk) changed.toVocabularyCard(card.language) else it }
            } catch (e: Exception) {
                showError.tryEmit(e)
            }
        }
    }

    /** The status filter's label was tapped: the vocabulary filters open. */
    fun onStatusTagToggled() {
        launchVocabularySettings.tryEmit(userSession.currentLanguageCode)
    }

    /** A term that the word popup opens, with its kind (a word, a phrase, a card). */
    val selectedToken = mutableEventFlow<Pair<String, TokenType>>()

    /** A term was added on the add screen: the list shows it, and the popup opens on it for its meanings. */
    fun addTermText(text: String, tokenType: TokenType) {
        updateList(VocabularyUpdate.REFRESH)
        selectedToken.tryEmit(text.trim() to tokenType)
    }

    fun onStoragePermissionGranted() {
        val (type, all) = pendingExport ?: return
        if (all) exportAll(type) else export(type)
    }

    /** Writes the listed cards to a file. */
    fun export(type: ExportType) {
        pendingExport = type to false
        viewModelScope.launch { writeExport(type, cards) }
    }

    /** Writes all the language's cards to a file, page by page from the server. */
    fun exportAll(type: ExportType) {
        pendingExport = type to true
        viewModelScope.launch {
            val language = userSession.currentLanguageCode
            val all = mutableListOf<VocabularyCard>()
            try {
                var number = 1
                do {
                    val results = repository.cards(language, null, null, null, number++, 200)
                    all += results.results.orEmpty().map { it.toVocabularyCard(language) }
                } while (results.next != null)
            } catch (e: Exception) {
                exportStatus.tryEmit(ExportStatus.Failed)
                return@launch
            }
            writeExport(type, all)
        }
    }

    private fun writeExport(type: ExportType, cards: List<VocabularyCard>) {
        exportStatus.tryEmit(ExportStatus.Started)
        try {
            val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, "vocabulary_${userSession.currentLanguageCode}.${type.extension}")
            file.writeText(cards.joinToString("") { card ->
                // A field that holds the separator, a quote or a line break is quoted, its quotes doubled.
                listOf(card.term, card.terms.joinToString("; "), card.status.toString()).joinToString(type.separator) { field ->
                    if (field.any { it in type.separator + "\"\r\n" }) "\"" + field.replace("\"", "\"\"") + "\"" else field
                } + "\n"
            })
            exportStatus.tryEmit(ExportStatus.Completed)
            exportFile.tryEmit(file)
        } catch (e: Exception) {
            exportStatus.tryEmit(ExportStatus.Failed)
        }
    }

}

/** The destination that opened the tab, with the content filter of its arguments; handed on once. */
class VocabularyNavigator(private val savedStateHandle: SavedStateHandle) {
    fun destinations(): Flow<Destination> = flow { savedStateHandle.remove<String>("filter")?.let { emit(Destination.Vocabulary(it, savedStateHandle.remove<String>("word"))) } }

    private val backs = mutableEventFlow<Unit>()

    /** The tab's back button was tapped: the tab leaves ([BackEventsCollector]). */
    fun back() = backs.tryEmit(Unit)

    fun backEvents(): Flow<Unit> = backs
}

private fun Int.toCardStatus() = CardStatus.entries.firstOrNull { it.value == this } ?: CardStatus.New

/** Collects a state of the view model into the screen. */
internal suspend fun <T> Flow<T>.observeState(action: (T) -> Unit) = collect { action(it) }

/** Collects one-off events of the view model into the screen. */
internal suspend fun <T> Flow<T>.observeEvent(action: (T) -> Unit) = collect { action(it) }
