package com.torritra.feature.challenges

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ChallengesViewModel.collectLanguageChanges() {
    repository.observeLanguage().collectLatest { language ->
        if (!selectedLanguage.code.isBlank() && selectedLanguage.code != language?.code) {
            repository.setLanguage(selectedLanguage.code)
        }
        reload()
    }
}
