/*
 * Collects the active language's blacklisted courses and passes each emitted list to
 * setBlacklistedCourses.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.loadBlacklistedCourses() {
    blacklistRepository.blacklistedCourses(userSession.activeLanguage())
        .collectLatest { setBlacklistedCourses(it) }
}
