package com.torritra.feature.settings.review

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys
import kotlinx.coroutines.launch
import profilesettings.SpeakingSettingUpdate

fun ReviewSettingsViewModel.setIsSpeakingActive(enabled: Boolean) {
    viewModelScope.launch {
        if (confirmSettingChange(enabled)) {
            analytics.logEvent("Review setting changed", bundleOf("setting changed" to "Speaking Active"))
            val type = ProfileSettingType()
            interceptSetting(
                type,
                ViewKeys.Speaking,
                SpeakingSettingUpdate(type, enabled)
            )
        } else {
            // Declined changes re-emit the key so the screen can redraw the toggle.
            settingsEvents.emit(ViewKeys.Speaking)
        }
        // The local flag is saved whether or not the change was confirmed, after either the
        // profile update or the re-emitted key.
        repository.setSpeakingActive(enabled)
    }
}
