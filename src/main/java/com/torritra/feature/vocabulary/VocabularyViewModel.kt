package com.torritra.feature.vocabulary

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.ExportType
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.torritra.core.model.vocabulary.VocabularySort
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.vocabulary.VocabularyAdapter.AdapterItem
import com.torritra.feature.vocabulary.VocabularyAdapter.SelectedContent
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** What makes the vocabulary list load again: from its first page, or the page after the last. */
enum class VocabularyUpdate { REFRESH, NEXT_PAGE }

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
    private val cardRepository: CardRepository,
    private val userSession: UserSessionViewModelDelegate,
    profileStore: ProfileStore,
    preferenceStore: PreferenceStore,
    utilStore: UtilStore,
) : ViewModel() {

    val searchText = MutableStateFlow("")
    val selectedContent = MutableStateFlow(SelectedContent.All)
    private val statusFilter = MutableStateFlow(CardStatus.New to CardStatus.Known)
    /** The vocabulary filters of the active language, as the filter screens keep them. */
    private var filters = VocabularySearchQuery()
    private val cards = MutableStateFlow<List<VocabularyCard>>(emptyList())
    private val cardCount = MutableStateFlow(0)
    private var page = 0
    private var hasNextPage = true

    val vocabularyState = MutableStateFlow(VocabularyState())

    /** The list's loading as a status, for the tab's loading bar. */
    val loadingStatus: Flow<DataResource.Status> =
        vocabularyState.map { if (it.isLoading) DataResource.Status.LOADING else DataResource.Status.SUCCESS }

    val listItems: StateFlow<List<AdapterItem>> =
        combine(cards, selectedContent, statusFilter, cardCount, vocabularyState) { cards, content, statuses, count, state ->
            listOf(AdapterItem.Search(searchText.value), AdapterItem.Filter(content, statuses, count)) +
                cards.map { AdapterItem.Content(it) } +
                if (cards.isEmpty() && !state.isLoading) {
                    val (title, description) = emptyTitleDescription(searchText.value, true)
                    listOf(AdapterItem.Empty(title, description))
                } else {
                    emptyList()
                }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val user: StateFlow<VocabularyUser?> =
        combine(profileStore.subscriptionDetails(), preferenceStore.dailyGoal()) { subscription, goal ->
            VocabularyUser(subscription.isActive == true, VocabularyUser.Settings(goal.toIntOrNull()?.let { VocabularyUser.Goal(it) }))
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val navigateToVocabularyCard = mutableEventFlow<VocabularyCard>()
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

    init {
        viewModelScope.launch {
            // A new active language lists its own cards, and changed filters list theirs.
            combine(userSession.currentLanguageFlow, utilStore.vocabularySearchQueries()) { language, queries -> queries[language] }
                .collectLatest { query ->
                    filters = query ?: VocabularySearchQuery()
                    statusFilter.value = filters.minStatus.toCardStatus() to filters.maxStatus.toCardStatus()
                    updateList(VocabularyUpdate.REFRESH)
                }
        }
    }

    /** Counts the lists asked for, so that only the latest answer is shown. */
    private var requests = 0

    fun updateList(update: VocabularyUpdate) {
        if (update == VocabularyUpdate.NEXT_PAGE && (!hasNextPage || vocabularyState.value.isLoading)) return
        val language = userSession.currentLanguageCode
        if (language.isEmpty()) return
        val nextPage = if (update == VocabularyUpdate.REFRESH) 1 else page + 1
        vocabularyState.value = vocabularyState.value.copy(isLoading = true)
        val request = ++requests
        viewModelScope.launch {
            try {
                val status = statusFilter.value.takeIf { it.first == it.second }?.first?.value
                val results = cardRepository.cards(
                    language, searchText.value.ifBlank { null }, status, filters.sortBy.key, nextPage, PAGE_SIZE,
                    filters.tags, filters.course.second?.takeIf { it > 0 }, filters.lesson.second?.takeIf { it > 0 },
                )
                // A list asked for later (other filters, a refresh) makes this answer stale.
                if (request != requests) return@launch
                val loaded = results.results.orEmpty().map { it.toVocabularyCard(language) }.filter { it.matches() }
                page = nextPage
                hasNextPage = results.next != null
                cardCount.value = results.count
                cards.value = if (nextPage == 1) loaded else cards.value + loaded
                vocabularyState.value = vocabularyState.value.copy(isLoading = false)
            } catch (e: Exception) {
                vocabularyState.value = VocabularyState(isLoading = false, error = e.message ?: e.toString())
            }
        }
    }

    /** Whether the card belongs in the list under the content filter and the status range. */
    private fun VocabularyCard.matches(): Boolean {
        val (min, max) = statusFilter.value
        return status in min.value..max.value && when (selectedContent.value) {
            SelectedContent.All -> true
            SelectedContent.Phrases -> term.trim().contains(' ')
            SelectedContent.SrsDue -> srsDue?.let { LocalDate.parse(it.take(10)) <= LocalDate.now() } == true
        }
    }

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
                val changed = cardRepository.networkUpdateCard(card.language, card.id, mapOf("status" to status))
                cards.value = cards.value.map { if (it.id == changed.pk) changed.toVocabularyCard(card.language) else it }
            } catch (e: Exception) {
                showError.tryEmit(e)
            }
        }
    }

    /** The status filter's label was tapped: the vocabulary filters open. */
    fun onStatusTagToggled() {
        launchVocabularySettings.tryEmit(userSession.currentLanguageCode)
    }

    /** A term was added on the add screen: the list shows it. */
    fun addTermText(text: String, tokenType: TokenType) {
        updateList(VocabularyUpdate.REFRESH)
    }

    fun onStoragePermissionGranted() {
        val (type, all) = pendingExport ?: return
        if (all) exportAll(type) else export(type)
    }

    /** Writes the listed cards to a file. */
    fun export(type: ExportType) {
        pendingExport = type to false
        viewModelScope.launch { writeExport(type, cards.value) }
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
                    val results = cardRepository.cards(language, null, null, null, number++, 200)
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
                listOf(card.term, card.terms.joinToString("; "), card.status.toString()).joinToString(type.separator) + "\n"
            })
            exportStatus.tryEmit(ExportStatus.Completed)
            exportFile.tryEmit(file)
        } catch (e: Exception) {
            exportStatus.tryEmit(ExportStatus.Failed)
        }
    }

    companion object {
        const val PAGE_SIZE = 25
    }
}

private fun Int.toCardStatus() = CardStatus.entries.firstOrNull { it.value == this } ?: CardStatus.New

/** The server's name of the order. */
private val VocabularySort.key: String?
    get() = when (this) {
        VocabularySort.AtoZ -> "alpha"
        VocabularySort.Status -> "status"
        VocabularySort.DueDate -> "srs"
        VocabularySort.Newest -> null
    }

internal fun ResultVocabularyCard.toVocabularyCard(language: String) = VocabularyCard(
    id = pk,
    language = language,
    term = term,
    terms = hints.mapNotNull { it.text },
    status = status,
    extendedStatus = extendedStatus,
    srsDue = srsDueDate,
)

/** Collects a state of the view model into the screen. */
internal suspend fun <T> Flow<T>.observeState(action: (T) -> Unit) = collect { action(it) }

/** Collects one-off events of the view model into the screen. */
internal suspend fun <T> Flow<T>.observeEvent(action: (T) -> Unit) = collect { action(it) }
