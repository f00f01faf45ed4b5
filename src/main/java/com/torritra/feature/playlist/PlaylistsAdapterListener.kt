package com.torritra.feature.playlist

import com.torritra.core.model.playlist.Playlist

/** What a row of PlaylistsAdapter reports. */
interface PlaylistsAdapterListener {
    fun onPlaylistSelected(playlist: Playlist)
    fun onBlacklistCourse(playlist: Playlist)
    fun onAddPlaylistSelected()
}
