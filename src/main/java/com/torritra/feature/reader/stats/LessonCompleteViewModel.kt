package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.DispatcherProvider
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.status.WordStatus
import com.torritra.core.network.result.MoreLesson
import com.torritra.feature.reader.rating.RatingsPopupDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The lesson's counts as the complete screen shows them. */
data class LessonCompleteStats(val words: Int, val knownWords: Int, val newWords: Int, val cards: Int)

/**
 * The end of a lesson: sends its completion to the server (when the reader finished it), then shows its
 * stats and the next lesson, which opens, or leads to the premium path when it is still to be bought.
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
) : ViewModel() {
    private val args = LessonCompleteFragmentArgs.fromSavedStateHandle(savedStateHandle)
    val lessonId = args.lessonId
    internal val dispatcher = dispatchers.main

    val currentLesson = MutableStateFlow<Lesson?>(null)
    /** The first of the course's lessons still to read, as the completion's answer names it. */
    val nextLessonInfo = MutableStateFlow<MoreLesson?>(null)
    val lessonStats = MutableStateFlow<LessonCompleteStats?>(null)
    val playlistCount = MutableStateFlow(0)

    /** A next lesson that is for sale and not yet the user's. */
    val isPremiumLesson: StateFlow<Boolean> = currentLesson
        .map { lesson -> lesson?.nextLesson?.let { !it.isTaken && it.price > 0 } == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    internal val nextLessonEvents = Channel<LessonReference?>(Channel.CONFLATED)
    val nextLesson = nextLessonEvents.receiveAsFlow()
    internal val playlistEvents = Channel<Pair<Int, String>>(Channel.CONFLATED)
    val addToPlaylist = playlistEvents.receiveAsFlow()
    internal val playlistUpdateEvents = Channel<Triple<Int, String, Boolean>>(Channel.CONFLATED)
    val playlistUpdate = playlistUpdateEvents.receiveAsFlow()
    private val buyLessonEvents = Channel<Int>(Channel.CONFLATED)
    /** The lesson to buy: the screen opens the premium path (the upgrade screen). */
    val buyLesson = buyLessonEvents.receiveAsFlow()

    init {
        viewModelScope.launch {
            val language = userPreferences.activeLanguage()
            if (args.isCompleted) {
                try {
                    nextLessonInfo.value = lessonRepository.completeLesson(lessonId, language).moreLessons?.firstOrNull()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Fetched again after the completion, so that the stored words show their statuses now
            lessonRepository.fetchLesson(language, lessonId).collect { resource ->
                if (resource.status == DataResource.Status.SUCCESS) currentLesson.value = resource.data?.first
            }
            playlistCount.value = runCatching { lessonRepository.fetchLessonInfo(lessonId, language).playlistsCount }.getOrDefault(0)
        }
        viewModelScope.launch {
            lessonRepository.getTokenWords(lessonId).collect { words ->
                val count = { status: WordStatus -> words.count { it.status == status.value } }
                lessonStats.value = LessonCompleteStats(words.size, count(WordStatus.Known), count(WordStatus.New), count(WordStatus.Card))
            }
        }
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

    internal fun premiumLessonPurchaser(lessonId: Int) {
        buyLessonEvents.trySend(lessonId)
    }

    /**
     * Counts the lesson for the rating popup, which may ask when the user leaves the lesson (true),
     * not on the way to the next one. The app's scope, as the screen is popped at once.
     */
    fun onExit(toHome: Boolean) {
        applicationScope.launch { ratingsPopupDelegate.lessonCompleted(toHome) }
    }
}
