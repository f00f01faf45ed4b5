/*
 * Shows or hides the front translation. It logs an analytics event, saves the flag through
 * settingsRepository, then passes it on as a profile setting update.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardFrontTranslationUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardFrontTranslationActive(
    show: Boolean
) {
    val event = "Flashcard Front Translation"
    val params = Bundle()
    params.putString("setting changed", event)
    // Every toggle that logs uses this event name, and the params say which setting changed.
    analytics.logEvent("Review setting changed", params)
    settingsRepository.setFlashCardFrontTranslation(shown = show)
    val type = ProfileSettingType()
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardFrontTranslationUpdate(type, show)
    )
}
