/*
 * Shows or hides the front status bar. It logs an analytics event, saves the flag through
 * settingsRepository, then updates the profile setting with it.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardFrontStatusUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardFrontStatusActive(
    show: Boolean
) {
    val event = "Flashcard Front Status Bar"
    val params = Bundle()
    params.putString("setting changed", event)
    analytics.logEvent("Review setting changed", params)
    // The local save is done before the profile update.
    settingsRepository.setFlashCardFrontStatus(shown = show)
    val type = ProfileSettingType()
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardFrontStatusUpdate(type, show)
    )
}
