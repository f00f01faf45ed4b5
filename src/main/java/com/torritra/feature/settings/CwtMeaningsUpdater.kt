package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

class CwtMeaningsUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        // The local flag and the profile's displayCommunityTranslations are set to the same value.
        viewModel.preferences.setCwtMeanings(enabled)
        viewModel.userRepository.updateSettings(ProfileSettings(displayCommunityTranslations = enabled))
    }
}
