/*
 * Refreshes the language repository's data; any exception propagates to the caller.
 */
package com.torritra.feature.playlist

internal suspend fun PlaylistViewModel.updateUser() {
    languageRepository.refresh()
}
