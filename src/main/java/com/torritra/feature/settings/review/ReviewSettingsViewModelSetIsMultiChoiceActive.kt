package com.torritra.feature.settings.review

import bundleutil.Bundles
import profilesettings.MultipleChoiceUpdate
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys

suspend fun ReviewSettingsViewModel.setIsMultiChoiceActive(value: Boolean) {
    // Logging and the profile update only happen when the change is accepted
    if (canSetMultipleChoiceActive(value)) {
        val bundle = Bundles.of("setting changed", "Multiple Choice Active")
        analytics.logEvent("Review setting changed", bundle)
        val type = ProfileSettingType()
        updateProfileSetting(type, ViewKeys.MultipleChoice, MultipleChoiceUpdate(type, value))
    } else {
        // A rejected change emits the MultipleChoice key instead of updating the profile.
        viewKeyEvents.emit(ViewKeys.MultipleChoice)
        return
    }
    // Runs only when the change was accepted, so the local store matches the profile.
    settingsStore.setMultipleChoiceActive(value)
}
