package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

class AutoTtsUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        // The local preference is written first, then the profile's autoTTS flag gets the same
        // value.
        viewModel.preferences.setAutoTTS(enabled)
        viewModel.profileRepository.updateSettings(ProfileSettings(autoTTS = enabled))
    }
}
