/*
 * Sets the reverse back-phrase flag in three steps: an analytics event, a repository write, then a
 * profile-setting update keyed by the view model's viewKey.
 */
package com.torritra.feature.settings.review

import androidx.core.os.bundleOf
import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.setIsFlashCardReverseBackPhraseActive(enabled: Boolean) {
    analytics.logEvent(
        "Review setting changed",
        bundleOf("setting changed" to "Reverse Flashcard Back Source Text")
    )
    repository.setFlashCardReverseBackPhraseActive(enabled)
    updateProfileSetting(
        type = ProfileSettingType(),
        viewKey = viewKey,
        update = { enabled }
    )
}
