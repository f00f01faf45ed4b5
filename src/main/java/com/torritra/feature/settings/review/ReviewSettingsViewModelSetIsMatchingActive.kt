package com.torritra.feature.settings.review

import bundleutil.Bundles
import profilesettings.MatchingUpdate
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys

suspend fun ReviewSettingsViewModel.setIsMatchingActive(value: Boolean) {
    // Logging and the profile update only happen when the change is accepted
    if (canSetMatchingActive(value)) {
        val bundle = Bundles.of("setting changed", "Matching Active")
        analytics.logEvent("Review setting changed", bundle)
        val type = ProfileSettingType()
        updateProfileSetting(type, ViewKeys.Matching, MatchingUpdate(type, value))
    } else {
        // A rejected change emits the Matching key instead of updating the profile.
        viewKeyEvents.emit(ViewKeys.Matching)
        return
    }
    // Runs only when the change was accepted, so the local store matches the profile.
    settingsStore.setMatchingActive(value)
}
