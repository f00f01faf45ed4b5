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

    /** Puts the whole course into the playlist. */
    fun addCourse(courseId: Int, playlist: Playlist) = viewModelScope.launch {
        lessonUpdated.value = runCatching { addCourseToPlaylist(courseId.toString(), playlist.pk, account.language, 0) }
            .onSuccess { playlistEvents.changeLessons(playlist.pk) }.isSuccess
    }
}
