/*
 * Removes a blacklisted course for the current language, using source id 0 when the language flow
 * holds null.
 */
package com.torritra.feature.library

internal suspend fun LibraryViewModel.removeBlacklistCourse(contentId: Int) {
    blacklistRepository.removeBlacklistedCourse(
        languageCode = userSession.currentLanguageCode(),
        sourceId = userSession.languageFlow().value?.pk ?: 0,
        sourceContentId = contentId,
    )
}
