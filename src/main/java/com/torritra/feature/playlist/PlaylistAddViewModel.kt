/*
 * Creates a playlist or renames the one named in its arguments, depending on the isNew argument,
 * and reports back over buffered channels. Failures and duplicate names are merged into
 * errorEvents, and successes become dismissEvents.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.datastore.ProfileStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** Creates a playlist, or renames the one that the screen was opened with. */
@HiltViewModel
class PlaylistAddViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val userSessionDelegate: ProfileStore,
    val playlistRepository: PlaylistRepository,
    val analytics: AnalyticsTracker,
    private val playlistEvents: PlaylistEvents,
) : ViewModel() {
    val tokenData = PlaylistAddFragmentArgs.fromSavedStateHandle(savedStateHandle)
    /**
     * Buffered channels keep events that are sent while nothing collects them. Read through
     * receiveAsFlow, each event goes to one collector only.
     */
    val duplicateEvent = Channel<Unit>(Channel.BUFFERED)
    val successEvent = Channel<Unit>(Channel.BUFFERED)
    private val failureEvent = Channel<Unit>(Channel.BUFFERED)

    /** A name that the language has already, or a failed request. */
    val errorEvents = merge(duplicateEvent.receiveAsFlow(), failureEvent.receiveAsFlow())
    val dismissEvents = successEvent.receiveAsFlow()

    fun createPlaylist(title: String, courseId: Int) = viewModelScope.launch {
        runCatching {
            // A rename passes the title the screen was opened with, together with the new one.
            if (tokenData.isNew) addPlaylistAction(title) else updatePlaylistAction(tokenData.title, title)
        }.onFailure { failureEvent.send(Unit) }
    }

    /**
     * The parameters take the new name first, but rename takes the old name first, which matches
     * the order of the pair that PlaylistEvents emits.
     */
    fun notifyUpdated(newName: String, oldName: String) = playlistEvents.rename(oldName, newName)
}
