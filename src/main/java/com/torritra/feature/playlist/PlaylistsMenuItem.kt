/*
 * Enumerates the actions offered for a playlist: editing and deleting it.
 */
package com.torritra.feature.playlist

enum class PlaylistsMenuItem {
    EditPlaylist,
    DeletePlaylist,
}
