package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.common.util.whileSubscribedStarted
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.CardEntry
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.WordItem
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The lesson's words after it, of one status or all, with its cards: the user sets a word known or
 * ignored and saves the changes, or marks every new word known; a word opens its popup.
 */
@HiltViewModel
class LessonCompleteAllWordsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    lessonRepository: LessonRepository,
    private val wordRepository: WordStatusRepository,
    private val userSession: UserSessionViewModelDelegate,
) : ViewModel() {
    private val lessonId = LessonCompleteAllWordsFragmentArgs.fromSavedStateHandle(savedStateHandle).lessonId
    /** The status (WordStatus.value) that the list shows, or null for all. */
    val filter = MutableStateFlow<String?>(null)
    /** The statuses sent to the server, which the stored lesson learns when it is fetched again. */
    private val changed = MutableStateFlow(emptyMap<String, String>())
    /** The statuses set on this page and not saved yet. */
    private val pending = MutableStateFlow(emptyMap<String, WordItem>())
    /** Whether the words show their most popular meaning, and the meanings fetched for it. */
    val showTranslation = MutableStateFlow(false)
    private val translations = MutableStateFlow(emptyMap<String, TokenMeaning>())

    val uiState: StateFlow<List<WordItem>> =
        combine(lessonRepository.getTokenWords(lessonId), changed, pending, filter, translations) { words, statuses, unsaved, status, meanings ->
            words.map { word -> (unsaved[word.term]?.status ?: statuses[word.term])?.let { word.copy(status = it) } ?: word }
                .map { word -> meanings[word.term]?.let { word.copy(meanings = listOf(it)) } ?: word }
                .filter { status == null || it.status == status }
        }.stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    /** The lesson's cards, listed after its words. */
    val pagingSource: StateFlow<List<CardEntry>> = lessonRepository.lessonCards(lessonId).map { cards -> cards.map { CardEntry(it.term, it.status) } }
        .stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    private val tokenPopupChannel = Channel<Pair<String, TokenType>>(Channel.CONFLATED)
    val tokenPopups: Flow<Pair<String, TokenType>> = tokenPopupChannel.receiveAsFlow()
    val lessonDelegate = LessonDelegate()
    /** One event each time statuses could not be saved. */
    val errors = mutableEventFlow<Unit>()

    /** The page's end: it is left. */
    class LessonDelegate {
        private val finishChannel = Channel<Unit>(Channel.CONFLATED)
        val finishEvents = finishChannel.receiveAsFlow()
        fun finish() {
            finishChannel.trySend(Unit)
        }
    }

    fun updateFilter(status: String?) {
        filter.value = status
    }

    /** Shows the words' meanings, each looked up once, or hides them. */
    fun setShowTranslation(show: Boolean) {
        showTranslation.value = show
        if (!show) {
            translations.value = emptyMap()
            return
        }
        viewModelScope.launch {
            uiState.value.filter { it.meanings.isEmpty() }.forEach { word ->
                runCatching { wordRepository.translate(userSession.currentLanguageCode, word.term).meanings.firstOrNull() }
                    .onFailure { it.printStackTrace() }.getOrNull()
                    ?.let { meaning -> if (showTranslation.value) translations.update { it + (word.term to meaning) } }
            }
        }
    }

    fun onTokenClicked(token: String, tokenType: TokenType) {
        tokenPopupChannel.trySend(token to tokenType)
    }

    /** Sets the word known or ignored on the page, until the changes are saved. */
    fun onStatusChanged(word: WordItem, status: String) {
        pending.update { it + (word.term to word.copy(status = status)) }
    }

    /** Sends the statuses set on the page to the server. */
    fun onSaveEntries() {
        val unsaved = pending.value.values
        unsaved.groupBy { it.status }.forEach { (status, words) -> updateStatus(words, status) }
    }

    /** Marks every word still new known. */
    fun onKnowAllWords() = updateStatus(uiState.value.filter { it.status == WordStatus.New.value }, WordStatus.Known.value)

    private fun updateStatus(words: List<WordItem>, status: String) {
        if (words.isEmpty()) return
        viewModelScope.launch {
            try {
                wordRepository.updateWordsStatus(userSession.currentLanguageCode, lessonId, words.map { it.wordId }, status)
                changed.value += words.associate { it.term to status }
                pending.update { it - words.map { word -> word.term }.toSet() }
            } catch (e: Exception) {
                e.printStackTrace()
                errors.tryEmit(Unit)
            }
        }
    }

    fun onFinishClicked(forward: Boolean) {
        lessonDelegate.finish()
    }
}
