/*
 * Maps each playlist actions menu choice to a view model call. The handler is itself a function of
 * the menu item, so it can be passed wherever such a callback is expected.
 */
package com.torritra.feature.playlist

import com.torritra.feature.playlist.PlaylistActionsPopupMenu.PlaylistActionsMenuItem

class MenuItemClickHandler(private val fragment: PlaylistFragment) :
    (PlaylistActionsMenuItem) -> Unit {

    override fun invoke(menuItem: PlaylistActionsMenuItem) {
        when (menuItem) {
            PlaylistActionsMenuItem.RemoveFiles ->
                with(fragment.viewModel) {
                    // Removing files first switches downloads off for the playlist, then clears
                    // the existing downloads.
                    setDisableDownloadsPlaylist(true)
                    clearDownloads()
                }
            PlaylistActionsMenuItem.DisableDownloads ->
                fragment.viewModel.disableDownloads()
            PlaylistActionsMenuItem.DownloadAll ->
                fragment.viewModel.downloadAll()
        }
    }
}
