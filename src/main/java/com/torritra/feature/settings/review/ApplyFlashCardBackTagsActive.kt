/*
 * Saves the flashcard back-tags toggle locally, then sends it through updateServerSetting, with no
 * course check or analytics event.
 */
package com.torritra.feature.settings.review

import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.applyFlashCardBackTagsActive(enabled: Boolean) {
    appPreferences.setFlashcardBackTagsActive(enabled)
    val setting = ProfileSettingType()
    updateServerSetting(
        setting = setting,
        viewKey = feature,
    ) { setting.flashcardBackTagsActive = enabled }
}
