/*
 * A new code is saved locally and to the profile, then the repository refreshes; an unchanged code
 * does nothing.
 */
package com.torritra.ui

import kotlinx.coroutines.flow.first

internal suspend fun HomeViewModel.updateInterfaceLanguage(languageCode: String) {
    val currentCode = preferences.interfaceLanguage().first()
    if (currentCode == languageCode) return
    preferences.saveInterfaceLanguage(languageCode)
    profileRepository.saveInterfaceLanguage(languageCode)
    repository.refresh()
}
