package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

class CwtMeaningsUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        // The local flag and the profile's cwtMeanings are set to the same value.
        viewModel.preferences.setCwtMeanings(enabled)
        viewModel.profileRepository.updateSettings(ProfileSettings(cwtMeanings = enabled))
    }
}
