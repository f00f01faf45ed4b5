package com.torritra.feature.search

suspend fun SearchViewModel.removeBlacklistSource(source: String) {
    // With no active language loaded, the language pk falls back to 0.
    blacklistRepository.removeBlacklistedSource(
        languageDelegate.activeLanguageCode(),
        languageDelegate.activeLanguage().value?.pk ?: 0,
        source,
    )
}
