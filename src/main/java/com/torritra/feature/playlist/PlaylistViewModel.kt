package com.torritra.feature.playlist

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.player.PlayerContentItem
import com.torritra.core.player.PlayerControllerImpl
import com.torritra.core.player.PlayerType
import com.torritra.core.player.PlayingSource
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

/** The playlist shown on the playlists tab (the default one first), its lessons, and playing them in order. */
@HiltViewModel
class PlaylistViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val playlistRepository: PlaylistRepository,
    val userSession: ProfileStore,
    val playlistEvents: PlaylistEvents,
    val playerController: PlayerControllerImpl,
    val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    val currentPlaylist = MutableStateFlow<Playlist?>(null)
    val playlistItems = MutableStateFlow<List<PlaylistAdapter.Item>>(emptyList())
    val playlistChanged = MutableStateFlow(false)
    private var defaultPlaylist: Playlist? = null

    /** The play button shows while the playlist has lessons. */
    val showPlayer: Flow<Boolean> = playlistItems.transform { emitShowPlayer(it) }

    init {
        viewModelScope.launch { updatePlaylists() }
        viewModelScope.launch { loadDefaultPlaylist() }
        viewModelScope.launch { collectPlaylists() }
        viewModelScope.launch { collectPlaylistRenames() }
    }

    fun selectPlaylist(playlistId: Int) = viewModelScope.launch { selectPlaylistBody(playlistId) }

    fun applyPlaylist(playlist: Playlist) = onPlaylistSelected(playlist)

    fun onPlaylistChanged() {
        playlistChanged.value = false
    }

    fun resetState() {
        currentPlaylist.value = null
        playlistChanged.value = false
    }

    fun submitItems(items: List<PlaylistAdapter.Item>) {
        playlistItems.value = items
    }

    suspend fun loadPlaylist(playlist: Playlist) {
        currentPlaylist.value = playlist
        runCatching { playlistRepository.playlistLessons(userSession.activeLanguage(), playlist.pk) }
            .onSuccess { lessons -> submitItems(lessons.map { PlaylistAdapter.Item.Lesson(it) }) }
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

    fun removeLesson(lessonId: Int) = viewModelScope.launch {
        val playlist = currentPlaylist.value ?: return@launch
        runCatching { playlistRepository.removeFromPlaylist(lessonId, userSession.activeLanguage(), playlist.pk.toString()) }
        loadPlaylist(playlist)
    }

    /** A lesson's audio that is downloaded already. */
    fun hasLesson(lessonId: Int) = File("${context.filesDir}/tracks/$lessonId.mp3").exists()

    /** Plays the playlist's lessons in order from the first; the player downloads each one's audio when it comes to it. */
    fun play() = viewModelScope.launch {
        val language = userSession.activeLanguage()
        val tracks = playlistItems.value.filterIsInstance<PlaylistAdapter.Item.Lesson>().map { it.lesson.toTrack(language) }
        if (tracks.isEmpty()) return@launch
        playerController.setEnabled(true)
        playerController.playerStatus.setTracks(tracks)
        playerController.play(tracks.first())
    }

    private fun LibraryItem.toTrack(language: String) = PlayerContentItem(
        id, audioUrl.orEmpty(), title.orEmpty(), level.orEmpty(), collectionTitle.orEmpty(), (duration ?: 0) * 1000,
        imageUrl.orEmpty(), hasLesson(id), collectionId ?: 0, language, PlayingSource.Playlist, PlayerType.Lesson,
    )
}
