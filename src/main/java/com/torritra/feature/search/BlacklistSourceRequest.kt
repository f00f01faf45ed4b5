package com.torritra.feature.search

public suspend fun SearchViewModel.blacklistSourceRequest(
    source: String,
) {
    // Falls back to language code 0 when no language is selected yet.
    val languageCode = userSession
        .languageFlow()
        .value
        ?.pk ?: 0
    val username = userSession.username()
    blacklistRepository.blacklistSource(languageCode, username, source)
}
