/*
 * Writes the spaces flag to preferences, then sends it to the profile as showSpaces.
 */
package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

internal suspend fun ReaderSettingsViewModel.setShowSpacesBetweenWords(enabled: Boolean) {
    preferences.setShowSpacesBetweenWords(enabled)
    profileRepository.updateProfileSettings(ProfileSettings(showSpaces = enabled))
}
