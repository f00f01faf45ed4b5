/*
 * Saves the status-bar flag locally, then sends it to the profile as nwShowStatusBarOnMiniPopup.
 */
package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

internal suspend fun ReaderSettingsViewModel.setStatusBar(enabled: Boolean) {
    preferences.setStatusBar(enabled)
    profileRepository.updateProfileSettings(ProfileSettings(nwShowStatusBarOnMiniPopup = enabled))
}
