package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.whileSubscribedStarted
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.WordItem
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The lesson's words after it, of one status or all, whose status the user changes to known or ignored. */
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
    /** The statuses set on this page, which the stored lesson learns when it is fetched again. */
    private val changed = MutableStateFlow(emptyMap<String, String>())

    val uiState: StateFlow<List<WordItem>> =
        combine(lessonRepository.getTokenWords(lessonId), changed, filter) { words, statuses, status ->
            words.map { word -> statuses[word.term]?.let { word.copy(status = it) } ?: word }
                .filter { status == null || it.status == status }
        }.stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    private val finishChannel = Channel<Unit>(Channel.CONFLATED)
    val finishEvents = finishChannel.receiveAsFlow()

    fun updateFilter(status: String?) {
        filter.value = status
    }

    /** Marks the word known or ignored. */
    fun onStatusChanged(word: WordItem, status: String) = updateStatus(listOf(word), status)

    /** Marks every word still new known. */
    fun onKnowAllWords() = updateStatus(uiState.value.filter { it.status == WordStatus.New.value }, WordStatus.Known.value)

    private fun updateStatus(words: List<WordItem>, status: String) {
        if (words.isEmpty()) return
        viewModelScope.launch {
            try {
                wordRepository.updateWordsStatus(userSession.currentLanguageCode, lessonId, words.map { it.wordId }, status)
                changed.value += words.associate { it.term to status }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onFinishClicked(forward: Boolean) {
        finishChannel.trySend(Unit)
    }
}
