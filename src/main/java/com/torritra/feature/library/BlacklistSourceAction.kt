/*
 * Blacklists a source URL for the current language through the blacklist repository.
 */
package com.torritra.feature.library

class BlacklistSourceAction(
    private val model: LibraryViewModel,
    private val sourceUrl: String
) {

    suspend operator fun invoke() {
        // Uses 0 as the uid when the language flow holds null.
        model.blacklistRepository.blacklistSource(
            uid = model.userSession.languageFlow().value?.pk ?: 0,
            languageCode = model.userSession.currentLanguageCode(),
            sourceUrl = sourceUrl
        )
    }
}
