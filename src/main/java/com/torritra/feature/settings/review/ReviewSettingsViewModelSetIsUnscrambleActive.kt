/*
 * Changes the Unscramble review setting only after confirmSettingChange agrees. On confirmation it
 * logs analytics, passes an UnscrambleSettingUpdate to interceptSetting, and then stores the flag.
 * On decline it emits the Unscramble key on settingsEvents instead.
 */
package com.torritra.feature.settings.review

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys
import kotlinx.coroutines.launch
import profilesettings.UnscrambleSettingUpdate

fun ReviewSettingsViewModel.setIsUnscrambleActive(enabled: Boolean) {
    viewModelScope.launch {
        if (confirmSettingChange(enabled)) {
            analytics.logEvent("Review setting changed", bundleOf("setting changed" to "Unscramble Active"))
            // One instance is shared by interceptSetting and the update it receives.
            val type = ProfileSettingType()
            interceptSetting(
                type,
                ViewKeys.Unscramble,
                UnscrambleSettingUpdate(type, enabled)
            )
        } else {
            // The coroutine returns here, so nothing reaches the repository.
            settingsEvents.emit(ViewKeys.Unscramble)
            return@launch
        }
        // Saved only when the change was confirmed, so a declined value is not stored locally.
        repository.setUnscrambleActive(enabled)
    }
}
