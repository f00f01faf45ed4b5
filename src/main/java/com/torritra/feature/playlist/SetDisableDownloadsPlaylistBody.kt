package com.torritra.feature.playlist

/**
 * Only persists the preference; the isDownloadingAll state is not set here.
 */
suspend fun PlaylistViewModel.setDisableDownloadsPlaylistBody(disable: Boolean) {
    preferences.setDisableDownloadsPlaylist(disable)
}
