/*
 * Applies a rename only when the current playlist's name still equals oldName, so renames of other
 * playlists are ignored. It builds a new Playlist with the same language, pk and flags, recomputes
 * the normalized name from newName, then saves it in a coroutine.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.launch
import com.torritra.core.common.util.TextNormalizer

internal fun PlaylistViewModel.onPlaylistEdited(oldName: String, newName: String) {
    currentPlaylist.value?.takeIf { it.name == oldName }?.let { current ->
        val playlist = Playlist(
            nameWithLanguage = TextNormalizer.normalize(current.language, newName),
            language = current.language,
            name = newName,
            pk = current.pk,
            isDefault = current.isDefault,
            isFeatured = current.isFeatured,
        )
        viewModelScope.launch {
            updateCurrentPlaylist(playlist)
        }
    }
}
