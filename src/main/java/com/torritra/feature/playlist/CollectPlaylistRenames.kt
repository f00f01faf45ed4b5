/*
 * Splits each rename event into old and new names and passes them to onPlaylistEdited.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectPlaylistRenames() {
    playlistEvents.playlistRenamed().collectLatest { (oldName, newName) ->
        onPlaylistEdited(oldName, newName)
    }
}
