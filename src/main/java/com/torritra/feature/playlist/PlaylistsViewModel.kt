package com.torritra.feature.playlist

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

/** The signed-in user's playlists of the active language: listed, deleted, and lessons put in or taken out. */
@HiltViewModel
class PlaylistsViewModel @Inject constructor(
    val playlistRepository: PlaylistRepository,
    private val profileStore: ProfileStore,
) : ViewModel() {
    var account = Profile()
    val playlistsFlow = MutableStateFlow<List<Playlist>>(emptyList())
    val status = MutableStateFlow(DataResource.Status.LOADING)
    /** Done when a lesson went into or out of a playlist; false when that failed. */
    val lessonUpdated = MutableStateFlow<Boolean?>(null)

    init {
        viewModelScope.launch {
            account = profileStore.profile().first()
            launch { getPlaylists() }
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
        }.isSuccess
    }
}
