/*
 * Saves the flashcard back-note toggle locally, then sends it to the server through
 * updateServerSetting.
 */
package com.torritra.feature.settings.review

import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.applyFlashCardBackNoteActive(enabled: Boolean) {
    // The local value is written before the server call, with no course check.
    appPreferences.setFlashcardBackNoteActive(enabled)
    val setting = ProfileSettingType()
    updateServerSetting(
        setting = setting,
        viewKey = feature,
    ) { setting.flashcardBackNoteActive = enabled }
}
