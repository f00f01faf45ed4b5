package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.WordItem
import com.torritra.core.player.AudioPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.torritra.feature.reader.stats.LessonCompleteDealBlueFragmentArgs as LessonCompleteDealBlueArgs
import com.torritra.core.datastore.PreferenceStore as AppPreferences
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.common.util.whileSubscribedStarted as defaultSharingStarted
import com.torritra.core.data.repository.WordStatusRepository

@HiltViewModel
class LessonCompleteDealBlueViewModel @Inject constructor(
    private val lessonRepository: LessonRepository,
    private val wordRepository: WordStatusRepository,
    private val ttsController: AudioPlayer,
    private val preferenceStore: AppPreferences,
    userSessionViewModelDelegate: UserSessionViewModelDelegate,
    savedStateHandle: SavedStateHandle
) : ViewModel(),
    UserSessionViewModelDelegate by userSessionViewModelDelegate {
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
            lessonRepository.getTokenWords(id).combine(handled) { list, done ->
                list.filter { it.term !in done }.filter {
                    // Keeps only the lesson's new (blue) words, the ones that this page deals with;
                    // all other statuses are dropped from this list.
                    it.status == WordStatus.New.value
                }
            }
        }.stateIn(viewModelScope, defaultSharingStarted, null)

    val tokenCards: StateFlow<List<String>?> =
        lessonIdFlow.flatMapLatest { id ->
            lessonRepository.getTokenCards(id)
        }.stateIn(viewModelScope, defaultSharingStarted, null)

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
    }

    /**
     * An ignored word leaves the list, so it does not move to known with the rest.
     */
    fun onIgnore(word: WordItem) {
        viewModelScope.launch {
            wordRepository.updateWordsStatus(activeLanguage(), args.lessonId, listOf(word.wordId), WordStatus.Ignored.value)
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
