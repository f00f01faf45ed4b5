/*
 * Records the flashcard back status-bar toggle. It logs an analytics event, saves the value in
 * appPreferences, then sends it through updateServerSetting with viewKey set to feature.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.applyFlashCardBackStatusActive(enabled: Boolean) {
    analyticsHelper.logEvent("Review setting changed", Bundle().apply { putString("setting changed", "Flashcard Back Status Bar") })
    appPreferences.setFlashcardBackStatusActive(enabled)
    val setting = ProfileSettingType()
    // Only flashcardBackStatusBarActive is set on the new ProfileSettingType.
    updateServerSetting(
        setting = setting,
        viewKey = feature,
    ) { setting.flashcardBackStatusBarActive = enabled }
}
