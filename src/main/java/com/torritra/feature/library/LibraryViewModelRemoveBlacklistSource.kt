/*
 * Unblacklists a source by course id in the current language, and the source id falls back to 0
 * when no language is held.
 */
package com.torritra.feature.library

internal suspend fun LibraryViewModel.removeBlacklistSource(courseId: String) {
    blacklistRepository.removeBlacklistedSource(
        languageCode = userSession.currentLanguageCode(),
        sourceId = userSession.languageFlow().value?.pk ?: 0,
        courseId = courseId
    )
}
