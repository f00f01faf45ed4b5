package com.torritra.feature.search

suspend fun SearchViewModel.removeBlacklistCourse(courseId: Int) {
    // With no active language loaded, the language pk falls back to 0.
    blacklistRepository.removeBlacklistedCourse(
        languageDelegate.activeLanguageCode(),
        languageDelegate.activeLanguage().value?.pk ?: 0,
        courseId,
    )
}
