package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

/**
 * Saves the flag locally first, then stores its inverse as hideAutoTorritraWarning on the profile.
 */
suspend fun ReaderSettingsViewModel.setTransliterationStatus(enabled: Boolean) {
    preferences.setTransliterationStatus(enabled)
    profileRepository.updateSettings(ProfileSettings(webReaderHideAutoTorritraWarning = (!enabled).toString()))
}
