/*
 * Removes a source from the blacklist for the current session language.
 */
package com.torritra.feature.search

suspend fun SearchViewModel.removeBlacklistSource(source: String) {
    blacklistRepository.removeBlacklistedSource(
        userSession.currentLanguageCode,
        source,
    )
}
