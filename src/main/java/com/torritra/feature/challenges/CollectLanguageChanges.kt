/*
 * Each active-language emission saves a differing, non-blank selected language to the profile,
 * then reloads.
 */
package com.torritra.feature.challenges

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ChallengesViewModel.collectLanguageChanges() {
    // collectLatest cancels an unfinished save or reload when a newer language arrives.
    repository.observeActiveLanguage().collectLatest { language ->
        if (!selectedLanguage.code.isBlank() && selectedLanguage.code != language?.code) {
            profileRepository.setCurrentLanguage(selectedLanguage.code)
        }
        reload()
    }
}
