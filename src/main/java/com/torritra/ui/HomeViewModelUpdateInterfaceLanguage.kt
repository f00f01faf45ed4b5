package com.torritra.ui

import kotlinx.coroutines.flow.first

private suspend fun HomeViewModel.updateInterfaceLanguage(languageCode: String) {
    val currentCode = preferences.interfaceLanguage().first()
    // Returns early when the code is unchanged, which avoids redundant saves and a refresh.
    if (currentCode == languageCode) return
    preferences.setInterfaceLanguage(languageCode)
    profileRepository.saveInterfaceLanguage(languageCode)
    // Refreshes only after both the local and profile saves succeed.
    repository.refresh()
}
