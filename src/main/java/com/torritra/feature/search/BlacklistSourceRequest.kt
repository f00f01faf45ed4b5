/*
 * Blacklists a content source for the session's current language through the repository.
 */
package com.torritra.feature.search

public suspend fun SearchViewModel.blacklistSourceRequest(
    source: String,
) {
    val languageCode = userSession.currentLanguageCode
    blacklistRepository.blacklistSource(languageCode, source)
}
