package com.torritra.feature.playlist

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.CourseRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.model.token.TextToSpeechVoice
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.player.PlayerContentItem
import com.torritra.core.player.PlayerControllerImpl
import com.torritra.core.player.PlayerType
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.UpgradePopupManager
import com.torritra.core.ui.UpgradeReason
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dto.LessonDto
import dto.LessonProgressDto
import java.io.File
import javax.inject.Inject
import jobs.JobManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.UnitDto

/** The first commit's pieces name the playlist's view model so too. */
typealias CollectionPlaylistViewModel = PlaylistViewModel

/**
 * The playlist shown on the playlists tab (the one chosen last, else the default one), its lessons
 * in their order (a course put whole into it plays at its place), their counters, downloads and
 * kept positions, and playing them in order.
 */
@HiltViewModel
class PlaylistViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
    val playlistRepository: PlaylistRepository,
    val userSession: UserSessionViewModelDelegate,
    val authRepository: ProfileStore,
    val languageRepository: LanguageRepository,
    val playlistEvents: PlaylistEvents,
    val playerController: PlayerControllerImpl,
    val ioDispatcher: CoroutineDispatcher,
    val downloadManager: DownloadManagerDelegate,
    val lessonRepository: LessonRepository,
    val lessonDataSource: LibraryRepository,
    val vocabularyRepository: CourseRepository,
    val preferences: PreferenceStore,
    val navigator: NavGraphController,
    val jobManager: JobManager,
    val ttsVoicesUseCase: TtsVoicesUseCase,
    private val upgradePopupManager: UpgradePopupManager,
) : ViewModel() {
    // The pieces name some of these under other names.
    val repository get() = playlistRepository
    val store get() = preferences
    val dispatcher get() = ioDispatcher

    /** A language that the tab was opened for; the tab switches to it first. */
    data class LaunchArgs(val languageCode: String)

    val launchArgs = LaunchArgs(savedStateHandle.get<String>("languageCode").orEmpty())

    val currentPlaylist = MutableStateFlow<Playlist?>(null)
    val playlistChanged = MutableStateFlow(false)
    private var defaultPlaylist: Playlist? = null
    private var loadJob: Job? = null

    // Loading: the playlist's lessons and units as the server lists them, put in order
    // (LessonsAll), then the lessons shown, then the rows.

    val status = MutableStateFlow(DataResource.Status.LOADING)
    val loadingStatus get() = status
    val isLoading: StateFlow<Boolean> = status.map { it == DataResource.Status.LOADING }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val isEmptyState = MutableStateFlow(false)
    /** Whether the playlist shown has lessons (checkCount). */
    val hasItems = MutableStateFlow(false)
    /** Each load's lessons and units, even when they are those of the load before (null: none shown). */
    private val playlistContent = MutableSharedFlow<Pair<List<LessonDto?>, List<UnitDto?>>?>(1, 0, BufferOverflow.DROP_OLDEST)
    /** The lessons of the courses in the playlist, by course. */
    val lessonsByUnit: Map<Int, List<LessonDto>> get() = playlistRepository.courseLessons.value
    /** A new playing item puts the lessons in order again and rebuilds the rows (its counters changed). */
    val _reloadTrigger = MutableSharedFlow<Unit>(replay = 1).apply { tryEmit(Unit) }
    val lessonListChanges: Flow<List<LessonDto>> =
        combineTransform(playlistContent.filterNotNull(), _reloadTrigger) { (lessons, units), trigger ->
            emitAllLessons(this, lessons, units, trigger)
        }
    /** The playlist's lessons in their order, as loaded. */
    val lessonsState = MutableStateFlow<List<LessonDto>>(emptyList())
    val lessonStateFlow get() = lessonsState
    /** Lessons taken out on the tab, hidden until the server has them out. */
    val hiddenLessons = MutableStateFlow<Set<Int>>(emptySet())
    val playlistFlag get() = hiddenLessons
    /** The lessons shown: [lessonsOf]. */
    val lessons = MutableStateFlow<List<LessonDto>>(emptyList())
    val lessonsFlow get() = lessons
    /** Whether the language has voices, so that a lesson without audio (an imported one) gets it made. */
    val canDownload = MutableStateFlow(false)
    val playlistUpdates get() = canDownload
    /** A playlist's lessons changed on another screen (the playlist's pk). */
    val lessonUpdates get() = playlistEvents.lessonsChanged()

    // The rows and what they show: counters, completion, downloads and kept positions.

    val _playlistItems = MutableStateFlow<List<PlaylistAdapter.Item>>(emptyList())
    val playlistItems get() = _playlistItems
    val items get() = _playlistItems
    val filters get() = hiddenLessons
    /** The rows without those of hidden lessons; what the actions popup counts. */
    val displayedItems = MutableStateFlow<List<PlaylistAdapter.Item>>(emptyList())
    val lessonCountersState = MutableStateFlow<List<LibraryItemCounter>>(emptyList())
    val lessonCounters get() = lessonCountersState
    val completedLessons: Flow<Set<Int>> =
        lessonCountersState.map { counters -> counters.filter { (it.progress ?: 0f) >= 1f }.map { it.id }.toSet() }
    val lessonDownloads = MutableStateFlow<List<LessonDownloadEntity>>(emptyList())
    val downloadsState get() = lessonDownloads
    val downloadedLessons: Flow<Set<Int>> = lessonDownloads.map { downloads -> downloadIds(downloads) }
    /** The seconds that each lesson was played to. */
    private val trackSeconds = MutableStateFlow<Map<Int, Int>>(emptyMap())
    /** Whether the user turned the playlist's downloads off (the playlist setting). */
    val downloadsTurnedOff = MutableStateFlow(false)
    private var countersJob: Job? = null
    private var lessonCountersJob: Job? = null
    private var prefetchJob: Job? = null

    // The player as the tab shows it.

    /** Whether the player plays, and whether it shuffles. */
    val _primaryToggle = MutableStateFlow(false)
    val _secondaryToggle = MutableStateFlow(false)
    private var playingItemId = 0
    /** Edit mode: rows are dragged, and rebuilding waits until it ends. */
    val isEditMode = MutableStateFlow(false)
    val isEditing get() = isEditMode
    val _pauseRebuild get() = isEditMode

    /** A download-all under way; clearing it stops the downloads not queued yet. */
    val isDownloadingAll = MutableStateFlow(false)
    /** A lesson tapped whose audio isn't on the device yet, and whether to go on from its kept position. */
    val lessonSelection = MutableSharedFlow<Pair<Int, Boolean>>(extraBufferCapacity = 1)
    val lessonsByCourse: Map<Int, List<LessonDto>> get() = lessonsState.value.groupBy { it.courseId }

    // What the tab shows once: errors, messages, the actions popup with its count, files to delete,
    // the header's count and length.

    val errorEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val messageEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val popupCount = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val fileNames = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    val playlistInfo: Flow<Pair<Int, Int>> = lessons.map { it.size to it.sumOf { lesson -> lesson.duration } }

    /** The play button shows while the playlist has lessons and the player can play one of them. */
    val showPlayer: Flow<Boolean> = combine(
        playlistItems.transform { emitShowPlayer(it) },
        playerController.playerStatus.tracks,
        isLoading,
        combine(playerController.playbackState(), playerController.playerStatus.playerState) { track, position ->
            Triple(track.first, position.lastKnownDurationMs, position.position)
        },
        lessons.map { lessonProgress() },
    ) { hasItems, tracks, loading, current, progress ->
        hasItems && (tracks.isEmpty() || showPlayerBody(tracks, loading, current, progress))
    }

    init {
        viewModelScope.launch { collectLanguages() }
        viewModelScope.launch { collectPlaylists() }
        viewModelScope.launch { collectPlaylistRenames() }
        viewModelScope.launch { collectPlaylist(this@PlaylistViewModel) }
        viewModelScope.launch { observeLessonListChanges() }
        viewModelScope.launch { collectLessonStateFlow(this@PlaylistViewModel) }
        viewModelScope.launch { collectLessonsFlow(this@PlaylistViewModel) }
        viewModelScope.launch { collectPlaylistFlag(this@PlaylistViewModel) }
        viewModelScope.launch { collectPlaylistUpdates(this@PlaylistViewModel) }
        viewModelScope.launch { observeLessons() }
        viewModelScope.launch { observeLessonsState() }
        viewModelScope.launch { observeCompletedLessons() }
        viewModelScope.launch { observeDownloadedLessons() }
        viewModelScope.launch { observeSettings() }
        viewModelScope.launch { collectStore(this@PlaylistViewModel) }
        viewModelScope.launch { collectListOptions() }
        viewModelScope.launch { collectPauseRebuild() }
        viewModelScope.launch { collectPrimaryToggle() }
        viewModelScope.launch { collectSecondaryToggle() }
        viewModelScope.launch { collectReloadTrigger() }
        viewModelScope.launch { collectItemChanges() }
        viewModelScope.launch { collectFilterChanges() }
        viewModelScope.launch { repository.observeListOptions().collect { trackSeconds.value = it } }
        viewModelScope.launch { lessonSelection.collect { (lessonId, _) -> onLessonSelected(lessonId) } }
    }

    fun selectPlaylist(playlistId: Int) = viewModelScope.launch { selectPlaylistBody(playlistId) }

    /** Shows [playlist]: it is the current one at once, so that the default one doesn't take its place while it loads. */
    fun applyPlaylist(playlist: Playlist) {
        onPlaylistSelected(playlist)
        currentPlaylist.value = playlist
    }

    fun onPlaylistChanged() {
        playlistChanged.value = false
    }

    /** No playlist shown: its lessons go too. */
    fun resetState() {
        currentPlaylist.value = null
        playlistChanged.value = false
        hiddenLessons.value = emptySet()
        playlistContent.tryEmit(null)
        lessonsState.value = emptyList()
    }

    fun submitItems(items: List<PlaylistAdapter.Item>) {
        playlistItems.value = items
    }

    /**
     * Shows [playlist] (kept as the one chosen) and loads its lessons and courses. A newer load ends
     * the one under way; a load goes on when its caller is cancelled (a newer default playlist).
     */
    suspend fun loadPlaylist(playlist: Playlist) {
        currentPlaylist.value = playlist
        val load = synchronized(this) {
            loadJob?.cancel()
            viewModelScope.launch { fetchPlaylist(playlist) }.also { loadJob = it }
        }
        load.join()
    }

    private suspend fun fetchPlaylist(playlist: Playlist) {
        runCatching { playlistRepository.selectPlaylist(playlist) }
        if (lessonsState.value.isEmpty()) {
            markPlaylistLoading()
            _playlistItems.value = buildPlaylistItems()
        }
        val content = try {
            val language = authRepository.activeLanguage()
            val units = playlistRepository.playlistUnits(language, playlist.pk)
            units.forEach {
                updateCourse(it.id)
                updateCourseWithLessonsBody(it.id)
            }
            playlistRepository.playlistLessons(language, playlist.pk) to units
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            status.value = DataResource.Status.ERROR
            errorEvents.tryEmit(Unit)
            return
        }
        checkCount(content.first.size + content.second.size)
        playlistContent.tryEmit(content)
        updatePlaylistLessons(playlist.pk, "1")
    }

    /**
     * The ordered lessons came ([lessonListChanges]): the hidden ones that they no longer hold are
     * forgotten, and the rows follow (the placeholders go even when the lessons shown stay the same).
     */
    suspend fun updateLessons(lessons: List<LessonDto>) {
        onPlaylistLoaded(lessons)
        hiddenLessons.update { hidden -> hidden.filterTo(mutableSetOf()) { id -> lessons.any { it.id == id } } }
        this.lessons.value = lessonsOf()
        _playlistItems.value = buildPlaylistItems()
    }

    fun updateCurrentPlaylist(playlist: Playlist) {
        currentPlaylist.value = playlist
    }

    /** The default playlist is kept, and shown while no other one is. */
    suspend fun persistDefaultPlaylist(playlist: Playlist) {
        defaultPlaylist = playlist
        if (currentPlaylist.value?.isDefault != false) loadPlaylist(playlist)
    }

    suspend fun getDefaultPlaylist() {
        defaultPlaylist?.let { loadPlaylist(it) }
    }

    /**
     * The language's playlists (HandleLanguageChange's "playlists"): the one chosen last shows, else
     * the default one, which is kept.
     */
    suspend fun getPlaylists() {
        if (currentPlaylist.value == null) repository.observePlaylist().first()?.let { applyPlaylist(it) }
        loadDefaultPlaylist()
    }

    /** Follows the language's downloads, read once at the start. */
    suspend fun getLessonDownloadsObservable() {
        val language = userSession.languageCode()
        updateLessonDownloadsForStart(language)
        observeLessonDownloads(language)
    }

    /** Whether the language has voices for lessons without audio (the playlist's settings). */
    suspend fun checkHasTTS() = runCatching { loadPlaylistSettings() }

    /** The lessons shown: those in order, without the hidden ones and those whose audio can't be had. */
    fun lessonsOf(): List<LessonDto> = lessonsState.value.filter { lesson ->
        !isHiddenLesson(lesson.id) && (lesson.audioUrl != null || lesson.originalUrl == null || canDownload.value)
    }

    fun isHiddenLesson(lessonId: Int) = lessonId in hiddenLessons.value

    /** Where each lesson of the playlist stands for the player. */
    fun lessonProgress(): List<LessonProgressDto> = lessonsState.value.map { lesson ->
        LessonProgressDto(lesson.id, (lessonCountersState.value.firstOrNull { it.id == lesson.id }?.progress ?: 0f) >= 1f, lesson.id in downloadIds(lessonDownloads.value))
    }

    private fun downloadIds(downloads: List<LessonDownloadEntity>) = downloads.filter { it.isDownloaded }.map { it.lessonId }.toSet()

    /** The rows: five placeholders while the first lessons load, else a row a lesson shown. */
    suspend fun buildPlaylistItems(): List<PlaylistAdapter.Item> {
        val placeholders = flow { emitLoadingPlaylistItems(this, status.value) }.first()
        if (placeholders.isNotEmpty()) return placeholders
        val completed = completedLessons.first()
        val downloaded = downloadedLessons.first()
        // The setting as stored: downloadsTurnedOff follows it in a collector of its own, which may run after the one rebuilding.
        val downloadsOff = store.disableDownloadsFlow().first()
        return lessons.value.map { lesson ->
            PlaylistAdapter.Item.Lesson(
                lesson,
                lessonCountersState.value.firstOrNull { it.id == lesson.id },
                isCompleted = lesson.id in completed,
                isDownloaded = !downloadsOff && lesson.id in downloaded,
                seconds = trackSeconds.value[lesson.id] ?: 0,
                isPlaying = _primaryToggle.value && lesson.id == playingItemId,
            )
        }
    }

    fun getDisplayedList(): List<PlaylistAdapter.Item> =
        _playlistItems.value.filterNot { it is PlaylistAdapter.Item.Lesson && isHiddenLesson(it.id) }

    /** Follows the counters of the lessons shown (CollectLessonsFlow's), in place of those followed before. */
    fun getLessonCounters(ids: List<Int>) {
        lessonCountersJob?.cancel()
        val flows = ids.chunked(100).map { chunk -> lessonDataSource.fetchCounters(chunk.map { it to LibraryItemType.Content.value }) }
        if (flows.isEmpty()) return
        lessonCountersJob = viewModelScope.launch { combineLessonCounters(flows.toTypedArray()).collect { storeLessonCounters(it) } }
    }

    /** Follows the counters of the lessons loaded (PlaylistLoaded's); a newer call ends the one before. */
    suspend fun observeLessonCounters(ids: List<Int>) {
        countersJob?.cancel()
        countersJob = currentCoroutineContext()[Job]
        loadLessonCounters(ArrayList(ids))
    }

    /** Takes the lesson out: hidden at once, then out on the server; shown again if that fails. */
    fun removeLesson(lessonId: Int) = viewModelScope.launch {
        val playlist = currentPlaylist.value ?: return@launch
        hiddenLessons.value += lessonId
        runCatching { playlistRepository.removeFromPlaylist(lessonId, userSession.languageCode(), playlist.pk.toString()) }
            .onSuccess { loadPlaylist(playlist) }
            .onFailure {
                hiddenLessons.value -= lessonId
                errorEvents.tryEmit(Unit)
            }
    }

    /** A lesson's audio that is downloaded already. */
    fun hasLesson(lessonId: Int) = File("${context.filesDir}/tracks/$lessonId.mp3").exists()

    /** Plays the playlist's lessons in order from the first. */
    fun play() = viewModelScope.launch { playFrom(null) }

    /** Plays the playlist from the lesson tapped. */
    fun setSelectedLesson(byCourse: Boolean, lessonId: Int, resume: Boolean) = setSelectedLessonBody(byCourse, lessonId, resume)

    fun selectLesson(lessonId: Int) = viewModelScope.launch { playFrom(lessonId) }

    /**
     * Plays the lessons shown, in order, from [lessonId] (the first when null): the player takes
     * them as its tracks and downloads each one's audio when it comes to it, and those after the
     * first are queued for download unless the user turned the playlist's downloads off (one after
     * another from the play button, a second apart from a lesson tapped).
     */
    private suspend fun playFrom(lessonId: Int?) {
        val tracks = buildAudioSources(lessons.value, lessonProgress())
        val first = tracks.firstOrNull { lessonId == null || it.lessonId == lessonId } ?: return
        // An imported lesson's audio is made first, within the account's limits; play comes after.
        if (first.inPlaylistType == PlayerType.Imported && !hasLesson(first.lessonId)) return generateLessonAudioInternal(first.lessonId)
        playerController.setEnabled(true)
        // The player takes a changed list in its own time, and reloads its current track paused then: with no
        // current track it only queues the list, and play comes once it has.
        playerController.currentQueueItem = null
        playerController.playerStatus.setTracks(tracks)
        while (playerController.mediaQueue != tracks) delay(10)
        playerController.play(first)
        prefetchJob?.cancel()
        if (shouldDisableDownloads()) return
        val following = tracks.dropWhile { it != first }.drop(1)
        prefetchJob = viewModelScope.launch { if (lessonId == null) resetAndSetupTracks(following) else setupAndDownloadTracksBody(following) }
    }

    // The player's state as the tab follows it (playerStateCollector).

    fun isNewPlayingItem(lessonId: Int) = lessonId != playingItemId

    fun setPlayingItem(lessonId: Int) {
        playingItemId = lessonId
    }

    fun changePlayingState(isPlaying: Boolean) {
        _primaryToggle.value = isPlaying
    }

    fun changeShuffleState(shuffle: Boolean) {
        _secondaryToggle.value = shuffle
    }

    /** The lesson in play changed: its counters and the order are read again. */
    fun refresh() {
        _reloadTrigger.tryEmit(Unit)
    }

    // The actions popup (PopupCountCollector, MenuItemClickHandler).

    fun showActions() {
        popupCount.tryEmit(displayedItems.value.count { it is PlaylistAdapter.Item.Lesson })
    }

    suspend fun shouldDisableDownloads(): Boolean = shouldDisableDownloadsBody() ?: false

    fun setDisableDownloadsPlaylist(disable: Boolean) = viewModelScope.launch { setDisableDownloadsPlaylistBody(disable) }

    /** Downloads every lesson's audio, one a second, then fetches the user's languages again (their lessons changed). */
    fun downloadAll() = viewModelScope.launch {
        runCatching {
            downloadAllBody()
            updateUser()
        }.onFailure {
            if (it is CancellationException) throw it
            errorEvents.tryEmit(Unit)
        }
    }

    /** Stops a download-all and turns the playlist's downloads off. */
    fun disableDownloads() {
        isDownloadingAll.value = false
        setDisableDownloadsPlaylist(true)
    }

    /** Deletes the audio files of the playlist's lessons (TrackFileDeleter) and forgets them. */
    fun clearDownloads() = viewModelScope.launch {
        val language = userSession.languageCode()
        val ids = lessonsState.value.map { it.id }
        ids.forEach { lessonRepository.setAudioDownloaded(language, it, false) }
        fileNames.tryEmit(ids.map { "$it.mp3" })
        messageEvents.tryEmit(context.getString(R.string.playlist_files_removed))
    }

    /** Asks for more audio made than the account may: the upgrade screen. */
    fun showUpgradeDialog(reason: UpgradeReason) = upgradePopupManager.showUpgrade(reason)

    /**
     * A lesson tapped whose audio isn't on the device: one without audio of its own (an imported
     * one) has it made, within the account's limits; the others play.
     */
    private suspend fun onLessonSelected(lessonId: Int) {
        val lesson = lessonsState.value.firstOrNull { it.id == lessonId } ?: return
        if (lesson.audioUrl == null && lesson.originalUrl != null) generateLessonAudio(lessonId) else playFrom(lessonId)
    }

    fun updateCourse(courseId: Int) = viewModelScope.launch { updateCourseBody(courseId) }
}

/** The voices of the language came: lessons without audio can have theirs made when there are any. */
internal fun playlistSettingsCollector(model: PlaylistViewModel): suspend (DataResource<List<TextToSpeechVoice>>) -> Unit = { voices ->
    if (voices.status != DataResource.Status.LOADING) model.canDownload.value = !voices.data.isNullOrEmpty()
}

/** A playlist's lessons changed on another screen: the one shown loads again. */
internal fun observeLessonsCollector(model: PlaylistViewModel): suspend (Int) -> Unit = { playlistId ->
    model.currentPlaylist.value?.takeIf { it.pk == playlistId }?.let { model.loadPlaylist(it) }
}

/** The chosen playlist changed in the store (another one, renamed, or gone). */
internal suspend fun onPlaylistChanged(model: PlaylistViewModel, playlist: Playlist?) {
    val current = model.currentPlaylist.value
    if (playlist == null || playlist == current) return
    if (current == null || playlist.pk != current.pk) model.applyPlaylist(playlist) else model.updateCurrentPlaylist(playlist)
}
