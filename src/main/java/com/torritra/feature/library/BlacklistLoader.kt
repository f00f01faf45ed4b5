/*
 * Fetches blacklists for the session's current language, sending key 0 when the language flow
 * holds null.
 */
package com.torritra.feature.library

class BlacklistLoader(
    private val model: LibraryViewModel
) {
    suspend operator fun invoke() {
        model.blacklistRepository.fetchBlacklists(
            language = model.userSession.languageFlow().value?.pk ?: 0,
            languageCode = model.userSession.languageCode()
        )
    }
}
