package com.torritra.feature.library

internal suspend fun LibraryViewModel.removeBlacklistCourse(contentId: Int) {
    searchRepository.removeBlacklistedCourse(
        languageCode = userSession.currentLanguageCode(),
        sourceId = userSession.languageFlow().value?.pk ?: 0,
        sourceContentId = contentId,
    )
}
