/*
 * Changes the Speaking review setting only after confirmSettingChange agrees. On confirmation it
 * logs analytics, sends a SpeakingSettingUpdate through interceptSetting, and then stores the flag
 * in the repository. On decline it emits the Speaking key on settingsEvents and stops.
 */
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
            // The same ProfileSettingType instance goes both to interceptSetting and into the
            // update.
            val type = ProfileSettingType()
            interceptSetting(
                type,
                ViewKeys.Speaking,
                SpeakingSettingUpdate(type, enabled)
            )
        } else {
            // Declined: the key is emitted and the coroutine returns before the repository write.
            settingsEvents.emit(ViewKeys.Speaking)
            return@launch
        }
        // The local flag is saved only when the change was confirmed, after the
        // profile update.
        repository.setSpeakingActive(enabled)
    }
}
