/*
 * Shows or hides the flashcard back translation. It takes the same three steps as the other review
 * toggles: an analytics event, a save through settingsRepository and a profile setting update.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardBackTranslationUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardBackTranslationActive(
    show: Boolean
) {
    val event = "Flashcard Back Translation"
    val params = Bundle()
    params.putString("setting changed", event)
    analytics.logEvent("Review setting changed", params)
    settingsRepository.setFlashCardBackTranslation(shown = show)
    val type = ProfileSettingType()
    // The update object carries show together with the shared type instance.
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardBackTranslationUpdate(type, show)
    )
}
