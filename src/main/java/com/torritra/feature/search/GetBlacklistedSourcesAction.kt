/*
 * Each emission of the repository flow for the language code read at call time replaces
 * blacklistedSources with a new hash set, collapsing duplicates.
 */
package com.torritra.feature.search

/**
 * Collects the blacklisted sources of the current language.
 */
class GetBlacklistedSourcesAction(
    private val viewModel: SearchViewModel,
) {
    suspend operator fun invoke() {
        viewModel.blacklistRepository.getBlacklistedSources(
            viewModel.userSession.currentLanguageCode,
        ).collect { sources ->
            viewModel.blacklistedSources.value = sources.toHashSet()
        }
    }
}
