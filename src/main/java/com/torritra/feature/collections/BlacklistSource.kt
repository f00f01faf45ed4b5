/*
 * Blacklists a content source for the active language, using language id 0 when none is selected.
 */
package com.torritra.feature.collections

internal suspend fun CollectionViewModel.blacklistSource(
    source: String
) {
    val selectedLanguageId = userSession.activeLanguage.value?.pk ?: 0
    libraryRepository.blacklistSource(selectedLanguageId, userSession.currentLanguageCode, source)
}
