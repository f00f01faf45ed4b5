/*
 * Sends an analytics event, stores the translation toggle locally, and then updates the profile
 * setting keyed by flashcardViewKey.
 */
package com.torritra.feature.settings.review

import profilesettings.ReverseFrontTranslationUpdate
import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType

suspend fun ReviewSettingsViewModel.setIsFlashCardReverseFrontTranslationActive(value: Boolean) {
    val bundle = Bundle()
    // The event name is shared by every review setting, so this label is what tells the setting
    // apart.
    bundle.putString("setting changed", "Reverse Flashcard Front Translation")
    analytics.logEvent("Review setting changed", bundle)
    settingsStore.setReverseFrontTranslationActive(value)
    val type = ProfileSettingType()
    updateProfileSetting(type, flashcardViewKey, ReverseFrontTranslationUpdate(type, value))
}
