/*
 * Collects voices for the session language, and each new emission cancels handling of the previous
 * one.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.loadPlaylistSettings() {
    ttsVoicesUseCase
        .execute(userSession.languageCode(), false)
        .collectLatest(playlistSettingsCollector(this))
}
