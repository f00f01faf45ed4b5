/*
 * Observes today's progress for the active language. Goals are set to loading before the first
 * value arrives, and ProgressCollector handles each emission.
 */
package com.torritra.feature.library

import com.torritra.core.model.language.LanguageProgressInterval
import kotlinx.coroutines.flow.onStart

internal suspend fun LibraryViewModel.loadGoals() {
    progressRepository.languageProgress(userSession.activeLanguage(), LanguageProgressInterval.Today)
        .onStart {
            setGoalsLoading()
        }.collect(ProgressCollector(viewModel = this))
}
