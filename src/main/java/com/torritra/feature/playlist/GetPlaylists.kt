/*
 * Streams playlists for the account's language into playlistsFlow, setting status to LOADING at
 * start and for null or empty lists, and to SUCCESS otherwise.
 */
package com.torritra.feature.playlist

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

suspend fun PlaylistsViewModel.getPlaylists() {
    playlistRepository.observePlaylists(account.language)
        .onStart {
            status.value = DataResource.Status.LOADING
        }
        .collectLatest { playlists ->
            status.value = if (playlists?.isNotEmpty() == true) DataResource.Status.SUCCESS else DataResource.Status.LOADING
            // A null emission keeps the last list, but an empty list still replaces it.
            if (playlists != null) {
                playlistsFlow.value = playlists
            }
        }
}
