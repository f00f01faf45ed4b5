/*
 * Feeds each active-language emission to handleLanguageChange and cancels any handling still
 * running when a newer language arrives.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectLanguages() {
    languageRepository.observeActiveLanguage().collectLatest { language ->
        handleLanguageChange(language)
    }
}
