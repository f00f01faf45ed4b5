/*
 * Saves the merge-meanings flag in local preferences first, then sends that value to the profile
 * through the repository.
 */
package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

internal suspend fun ReaderSettingsViewModel.setMergeMeanings(enabled: Boolean) {
    preferences.setSecondaryMeanings(enabled)
    profileRepository.updateProfileSettings(ProfileSettings(mergeMeanings = enabled))
}
