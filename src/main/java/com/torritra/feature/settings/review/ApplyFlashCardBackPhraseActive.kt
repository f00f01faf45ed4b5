/*
 * Records the flashcard back source-text toggle. It logs an analytics event, saves the value in
 * appPreferences, then sends it through updateServerSetting with viewKey set to feature.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.applyFlashCardBackPhraseActive(enabled: Boolean) {
    analyticsHelper.logEvent("Review setting changed", Bundle().apply { putString("setting changed", "Flashcard Back Source Text") })
    // The value is saved locally before the server call, and no course check runs first.
    appPreferences.setFlashcardBackPhraseActive(enabled)
    val setting = ProfileSettingType()
    updateServerSetting(
        setting = setting,
        viewKey = feature,
    ) { setting.flashcardBackPhraseActive = enabled }
}
