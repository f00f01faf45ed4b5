package com.torritra.feature.playlist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.model.user.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The signed-in user's playlists of the active language: listed (those that hold the lesson, when
 * the screen was opened to take it out of one), deleted, and lessons or courses put in or taken out.
 */
@HiltViewModel
class PlaylistsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val playlistRepository: PlaylistRepository,
    private val profileStore: ProfileStore,
    private val playlistEvents: PlaylistEvents,
) : ViewModel() {
    var account = Profile()
    val lessonId = MutableStateFlow(savedStateHandle.get<Int>("lessonId") ?: -1)
    private val removeLesson = savedStateHandle.get<Boolean>("removeLesson") ?: false
    val playlistsFlow = MutableStateFlow<List<Playlist>>(emptyList())
    val status = MutableStateFlow(DataResource.Status.LOADING)
    /** Done when a lesson went into or out of a playlist; false when that failed. */
    val lessonUpdated = MutableStateFlow<Boolean?>(null)

    // The book-challenge chooser's page lists the playlists too: the one it opened with
    // ("playlistId") gives its title, and the list is searched by name while the search is open.
    private val playlistId = savedStateHandle.get<Int>("playlistId") ?: -1
    private val search = MutableStateFlow<String?>(null)
    val playlistTitle: StateFlow<String> = playlistsFlow.map { list -> list.firstOrNull { it.pk == playlistId }?.name.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")
    val uiState: StateFlow<PlaylistsUiState> = combine(playlistsFlow, search) { list, query ->
        PlaylistsUiState(list.filter { query == null || it.name.contains(query, ignoreCase = true) }, query)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, PlaylistsUiState(emptyList(), null))

    /** The playlists listed, and the search's text while it is open (null when closed). */
    data class PlaylistsUiState(val playlists: List<Playlist>, val searchQuery: String?)

    init {
        viewModelScope.launch {
            account = profileStore.profile().first()
            launch { if (removeLesson && lessonId.value != -1) getLessonPlaylists() else getPlaylists() }
            updatePlaylists()
        }
    }

    fun delete(playlist: Playlist) = viewModelScope.launch {
        runCatching { deletePlaylist(account.language, playlist.pk.toString(), 0) }
    }

    /** Puts the lesson into the playlist, or takes it out when [remove]. */
    fun updateLesson(lessonId: Int, playlist: Playlist, remove: Boolean) = viewModelScope.launch {
        lessonUpdated.value = runCatching {
            if (remove) removeLessonFromPlaylist(account.language, lessonId, playlist.pk)
            else addToPlaylist(lessonId.toString(), playlist.pk, account.language, 0)
        }.onSuccess { playlistEvents.changeLessons(playlist.pk) }.isSuccess
    }

    /** Fetches the playlists again from the server. */
    fun loadNext() {
        viewModelScope.launch { updatePlaylists() }
    }

    fun onPlaylistSearchUpdate(query: String) {
        search.value = query
    }

    fun onToggleSearch() {
        search.value = if (search.value == null) "" else null
    }

    /** Puts the whole course into the playlist. */
    fun addCourse(courseId: Int, playlist: Playlist) = viewModelScope.launch {
        lessonUpdated.value = runCatching { addCourseToPlaylist(courseId.toString(), playlist.pk, account.language, 0) }
            .onSuccess { playlistEvents.changeLessons(playlist.pk) }.isSuccess
    }
}
