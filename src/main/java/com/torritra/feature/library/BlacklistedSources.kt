/*
 * Collects the active language's blacklisted sources and passes each emitted list to
 * setBlacklistedSources.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.loadBlacklistedSources() {
    blacklistRepository.blacklistedSources(userSession.activeLanguage())
        .collectLatest { setBlacklistedSources(it) }
}
