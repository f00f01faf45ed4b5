/*
 * Each emission of the repository flow for the language code read at call time replaces
 * blacklistedCourses with a new hash set, collapsing duplicates.
 */
package com.torritra.feature.search

/**
 * Collects the blacklisted courses of the current language.
 */
class GetBlacklistedCoursesAction(
    private val viewModel: SearchViewModel,
) {
    suspend operator fun invoke() {
        viewModel.blacklistRepository.getBlacklistedCourses(
            viewModel.userSession.currentLanguageCode,
        ).collect { courses ->
            viewModel.blacklistedCourses.value = courses.toHashSet()
        }
    }
}
