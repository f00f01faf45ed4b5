/*
 * Streams the active language's streak into updateLanguageStreak, cancelling any unfinished update
 * when a newer value arrives.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.loadLanguageStreak() {
    progressRepository.languageStreak(userSession.activeLanguage()).collectLatest { updateLanguageStreak(it) }
}
