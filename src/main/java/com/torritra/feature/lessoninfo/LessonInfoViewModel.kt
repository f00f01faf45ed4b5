package com.torritra.feature.lessoninfo

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.DownloadItem
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.network.requests.RequestLessonUpdateSave
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.Channel
import com.torritra.core.model.ContentType
import com.torritra.core.model.library.LessonInfo
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.library.Sort
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import com.torritra.core.session.UserSessionViewModelDelegate as UserSessionViewModel
import com.torritra.core.common.util.TextNormalizer

/** A lesson's info sheet: the lesson and its counters from the server, like, favourite and save. */
@HiltViewModel
class LessonInfoViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext private val context: Context,
    private val userSession: UserSessionViewModel,
    private val lessonRepository: LessonRepository,
    private val playlistRepository: PlaylistRepository,
    private val libraryRepository: LibraryRepository,
    private val profileStore: ProfileStore,
    private val currentLanguage: LanguageRef,
    private val downloadManager: DownloadManagerDelegate,
    val dispatcher: CoroutineDispatcher,
) : ViewModel() {
    private val args = LessonInfoFragmentArgs.fromSavedStateHandle(savedStateHandle)
    private val lessonId = args.lessonId

    private val lessonState = MutableStateFlow<LessonInfo?>(null)
    /**
     * Must be assigned before any method reads lesson.value, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lesson: StateFlow<LessonInfo?>
    private val counter = MutableStateFlow<LibraryItemCounter?>(null)

    private val navigationEvents = LessonInfoEventChannel()

    /** What the screen does for the view model: downloads, playlists, saves, searches. */
    val events: Flow<LessonInfoEvent> = navigationEvents.events
    /** The playlist picker to open. */
    val eventChannel = Channel<LessonInfoUiEvent>(Channel.BUFFERED)
    val lessonInfo: StateFlow<LessonInfo?> = lessonState
    internal val saveRequest get() = RequestLessonUpdateSave().also { it.lessonId = lessonId }
    internal val exceptionHandler = CoroutineExceptionHandler { _, e ->
        lessonInfoError.tryEmit(ErrorMessage(e.message, (e as? retrofit2.HttpException)?.code(), DataResource.Status.ERROR))
    }

    val lessonInfoLoading = MutableStateFlow(false)
    val lessonInfoError = MutableSharedFlow<ErrorMessage>(extraBufferCapacity = 1)
    val statusFlow = MutableStateFlow(DataResource.Status.LOADING)
    val playlistCount = MutableStateFlow(0)
    val playlistCountUpdates: Flow<Int> = playlistCount
    val sharedByItem: StateFlow<LessonInfo?> = lessonState
    /** The lesson's description, blank until it is loaded. */
    val textFlow: Flow<String> = lessonState.filterNotNull().map { it.description.orEmpty() }
    /** Whether the user gave the lesson a rose. */
    val roseGiven: Flow<Boolean> = counter.filterNotNull().map { it.roseGiven }

    val lessonInfoFlow: Flow<Pair<LessonInfo, LibraryItemCounter>?> =
        combine(lessonState.filterNotNull(), counter.filterNotNull()) { lesson, counter -> lesson to counter }
            .transform { (lesson, counter) -> emitLessonWithCounters(this, lesson, counter) }

    /** The sheet's short messages, such as a saved lesson. */
    val message = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /** The lesson's known and total words, for the alert that asks to complete it. */
    val showLessonCompleteAlertF = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 1)

    init {
        lesson = lessonState
        start(args.courseId, lessonId)
    }

    /** Loads the lesson's info and counters; a failure goes to lessonInfoError. */
    fun start(courseId: Int, lessonId: Int) {
        viewModelScope.launch {
            lessonInfoLoading.value = true
            statusFlow.value = DataResource.Status.LOADING
            try {
                val language = userSession.currentLanguageCode
                val info = lessonRepository.fetchLessonInfo(lessonId, language)
                counter.value = libraryRepository.counters(language, "content", listOf(lessonId)).firstOrNull() ?: LibraryItemCounter(lessonId)
                playlistCount.value = info.playlistsCount
                lessonState.value = info
                statusFlow.value = DataResource.Status.SUCCESS
            } catch (e: Exception) {
                statusFlow.value = DataResource.Status.ERROR
                lessonInfoError.tryEmit(ErrorMessage(e.message, (e as? retrofit2.HttpException)?.code(), DataResource.Status.ERROR))
            } finally {
                lessonInfoLoading.value = false
            }
        }
    }

    /** Gives the lesson a rose on the server, then reloads its counts. */
    fun like() = update { lessonRepository.giveRose(lessonId, userSession.currentLanguageCode) }

    /** Adds the lesson to the favourites playlist. */
    fun addToFavorites() = update { playlistRepository.addLessonToFavorites(lessonId, userSession.currentLanguageCode) }

    fun onEvent(event: LessonInfoEvent) {
        navigationEvents.events.tryEmit(event)
    }

    /** Queues the lesson's audio for download. */
    suspend fun downloadLesson(lesson: LessonInfo) {
        downloadManager.enqueueDownload(DownloadItem(lesson.language, lesson.id, lesson.audioUrl.orEmpty(), false))
    }

    private fun update(action: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                action()
            } catch (e: Exception) {
                lessonInfoError.tryEmit(ErrorMessage(e.message, (e as? retrofit2.HttpException)?.code(), DataResource.Status.ERROR))
            }
            start(args.courseId, lessonId)
        }
    }

    // 0 - lessonPrice, 1 - userCoins
    private val priceFlow = MutableSharedFlow<Pair<Int, Int>>()

    // 0 - lessonPrice, 1 - userCoins, 2 - lessonId
    private val insufficientFlow = MutableSharedFlow<Triple<Int, Int, Int>>()

    /**
     * Sends the lesson and its collection counter together as one pair.
     */
    private suspend fun emitLessonWithCounters(
        flow: FlowCollector<Pair<LessonInfo, LibraryItemCounter>>,
        lesson: LessonInfo,
        collectionCounter: LibraryItemCounter,
    ) {
        flow.emit(Pair(lesson, collectionCounter))
    }

    internal suspend fun removeLessonFromPlaylist(id: String) {
        val username = userSession.languageCode()
        val languageCode = currentLanguage.id
        playlistRepository.removeFromPlaylist(languageCode, username, id)
        start(args.courseId, lessonId)
    }

    private suspend fun navigateToSearchSource(sourceKey: String) {
        // Nothing is saved and no event is sent until a lesson has loaded.
        if (lesson.value == null) {
            return
        }

        // Saved search queries are keyed by shelf type and language
        val shelfType = LibraryShelfType.SourceSearch.value
        val shelfSearchKey = TextNormalizer.joinKey(shelfType, userSession.languageCode())
        val searchQuery =
            libraryRepository.searchQueries().first()[shelfSearchKey] ?: LibrarySearchQuery(sort = Sort.Newest)
        // The chosen query, whether stored or newly built with newest-first sort, is always
        // narrowed to external content before saving.
        searchQuery.contentType = ContentType.External
        // The map is read again and copied, so the updated query is written back beside every
        // other saved shelf query instead of replacing the whole map.
        val updatedSearchQuery = libraryRepository.searchQueries().first().toMutableMap()
        updatedSearchQuery[TextNormalizer.joinKey(LibraryShelfType.SourceSearch.value, userSession.languageCode())] =
            searchQuery
        libraryRepository.saveSearchQueries(updatedSearchQuery)
        navigationEvents.send(LessonInfoEvent.SearchSource(sourceKey = sourceKey))
    }

    private suspend fun showBuyPremiumLesson() {
        // With no lesson loaded, price and id fall back to 0, so any coin balance of zero or more
        // takes the insufficientFlow branch.
        val lessonPrice = lesson.value?.price ?: 0
        val lessonId = lesson.value?.id ?: 0
        val coins =
            profileStore
                .profile()
                .first()
                .coins
        // With fewer coins than the price, price and coins go to priceFlow; otherwise price, coins
        // and lesson id go to insufficientFlow.
        if (coins < lessonPrice) {
            priceFlow.emit(Pair(lessonPrice, coins))
        } else {
            insufficientFlow.emit(Triple(lessonPrice, coins, lessonId))
        }
    }

    private suspend fun updateLessonPreview(
        id: String,
        fragmentId: Int,
    ) {
        // Any failure while updating the preview is swallowed, so the caller never sees it.
        try {
            lessonRepository.updatePreview(fragmentId, id)
        } catch (_: Exception) {
        }
    }

    internal suspend fun updateSave() {
        // With no active language, 0 is passed as the language id.
        val userPk = userSession.activeLanguageFlow().value?.pk ?: 0
        lessonRepository.saveLesson(
            languageId = userPk,
            lessonId = currentLanguage.id,
            true,
            userSession.languageCode(),
        )
        message.emit(context.getString(R.string.lesson_info_saved))
        start(args.courseId, lessonId)
    }

    /** The user may have changed elsewhere: the user and the lesson's info are loaded again. */
    fun updateUser() {
        viewModelScope.launch {
            runCatching { userSession.updateUser() }
            start(args.courseId, lessonId)
        }
    }

    /** Asks whether to complete the lesson, with how many of its words are known. */
    fun askToCompleteLesson() {
        counter.value?.let { showLessonCompleteAlertF.tryEmit(it.completedCount to it.totalCount) }
    }

    /** Completes the lesson on the server, then reloads its info. */
    fun completeLesson() = update { lessonRepository.completeLesson(lessonId, userSession.currentLanguageCode) }
}

// События, передаваемые из ViewModel экрана информации об уроке.
sealed class LessonInfoEvent : ViewEvent {
    data class Download(val lesson: LessonInfo) : LessonInfoEvent()
    object TogglePlaylist : LessonInfoEvent()
    object UpdateSave : LessonInfoEvent()
    data class SearchSource(
        val sourceKey: String,
    ) : LessonInfoEvent()
}

/** Opens the playlist picker for the lesson, with its playlists marked when [userHasSelected]. */
sealed class LessonInfoUiEvent {
    data class PlaylistChange(val lesson: LessonInfo, val userHasSelected: Boolean) : LessonInfoUiEvent()
}

/** An event of a view model to its screen. */
interface ViewEvent

/** Hands a view model's events to its screen. */
open class BaseEventReceiver<T : ViewEvent> {
    val events = MutableSharedFlow<T>(extraBufferCapacity = 1)

    suspend fun send(event: T) = events.emit(event)
}

internal class LessonInfoEventChannel : BaseEventReceiver<LessonInfoEvent>()

/** The sheet's lesson, as [LessonInfoViewModel] takes it: [id] is the lesson of the sheet's arguments. */
class LanguageRef @Inject constructor(savedStateHandle: SavedStateHandle) {
    val id: Int = LessonInfoFragmentArgs.fromSavedStateHandle(savedStateHandle).lessonId
}
