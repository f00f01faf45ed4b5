/*
 * Lists the actions offered by the playlist actions popup menu.
 */
package com.torritra.feature.playlist

sealed class PlaylistActionsPopupMenu {
    enum class PlaylistActionsMenuItem {
        DownloadAll,
        RemoveFiles,
        DisableDownloads,
    }
}
