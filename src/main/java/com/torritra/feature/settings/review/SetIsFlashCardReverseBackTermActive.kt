/*
 * Sets the reverse back-term flag in order: analytics event, repository write, then
 * profile-setting update keyed by viewKey, whose update lambda just returns enabled.
 */
package com.torritra.feature.settings.review

import androidx.core.os.bundleOf
import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.setIsFlashCardReverseBackTermActive(enabled: Boolean) {
    analytics.logEvent(
        "Review setting changed",
        bundleOf("setting changed" to "Reverse Flashcard Back Term")
    )
    repository.setFlashCardReverseBackTermActive(enabled)
    updateProfileSetting(
        type = ProfileSettingType(),
        viewKey = viewKey,
        update = { enabled }
    )
}
