/*
 * When the given playlist has the same name as the current one, clears state, disables the player
 * and loads the default playlist on dispatcher.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.launch

internal fun PlaylistViewModel.handleDefaultPlaylist(playlist: Playlist) {
    if (currentPlaylist.value?.name == playlist.name) {
        resetState()
        playerController.setEnabled(false)
        viewModelScope.launch(dispatcher) {
            getDefaultPlaylist()
        }
    }
}
