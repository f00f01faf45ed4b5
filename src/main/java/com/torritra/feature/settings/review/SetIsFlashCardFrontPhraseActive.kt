/*
 * Shows or hides the front source phrase. It logs an event named for the source text, saves the
 * flag locally, then updates the profile setting.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardFrontPhraseUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardFrontPhraseActive(
    show: Boolean
) {
    val event = "Flashcard Front Source Text"
    val params = Bundle()
    // The Bundle holds one key, "setting changed", whose value names the toggle that moved.
    params.putString("setting changed", event)
    analytics.logEvent("Review setting changed", params)
    settingsRepository.setFlashCardFrontPhrase(shown = show)
    val type = ProfileSettingType()
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardFrontPhraseUpdate(type, show)
    )
}
