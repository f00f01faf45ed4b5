/*
 * Shows or hides the flashcard back term. It logs an analytics event, saves the flag through
 * settingsRepository, then sends the flag as a profile setting update.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardBackTermUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardBackTermActive(
    show: Boolean
) {
    val event = "Flashcard Back Term"
    val params = Bundle()
    params.putString("setting changed", event)
    analytics.logEvent("Review setting changed", params)
    settingsRepository.setFlashCardBackTerm(shown = show)
    // The same instance goes both to the call and into the update object.
    val type = ProfileSettingType()
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardBackTermUpdate(type, show)
    )
}
