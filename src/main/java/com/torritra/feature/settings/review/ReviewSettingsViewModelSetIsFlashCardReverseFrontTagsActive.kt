/*
 * Writes the value to the settings store, then sends a profile update under flashcardViewKey; no
 * analytics event is logged here.
 */
package com.torritra.feature.settings.review

import profilesettings.ReverseFrontTagsUpdate
import com.torritra.core.model.user.ProfileSettingType

suspend fun ReviewSettingsViewModel.setIsFlashCardReverseFrontTagsActive(value: Boolean) {
    settingsStore.setReverseFrontTagsActive(value)
    val type = ProfileSettingType()
    updateProfileSetting(type, flashcardViewKey, ReverseFrontTagsUpdate(type, value))
}
