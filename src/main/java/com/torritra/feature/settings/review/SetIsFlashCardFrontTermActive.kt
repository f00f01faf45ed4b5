/*
 * Shows or hides the front term. It logs an analytics event, saves the flag through
 * settingsRepository, then sends the flag as a profile setting update.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardFrontTermUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardFrontTermActive(
    show: Boolean
) {
    val event = "Flashcard Front Term"
    val params = Bundle()
    params.putString("setting changed", event)
    analytics.logEvent("Review setting changed", params)
    settingsRepository.setFlashCardFrontTerm(shown = show)
    // Each call creates a new type, which both the call and the update object use.
    val type = ProfileSettingType()
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardFrontTermUpdate(type, show)
    )
}
