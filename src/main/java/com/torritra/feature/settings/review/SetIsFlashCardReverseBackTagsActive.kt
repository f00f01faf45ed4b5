/*
 * Writes the reverse back-tags flag to the repository, then updates the profile setting under
 * viewKey, logging no analytics event.
 */
package com.torritra.feature.settings.review

import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.setIsFlashCardReverseBackTagsActive(enabled: Boolean) {
    repository.setFlashCardReverseBackTagsActive(enabled)
    updateProfileSetting(
        type = ProfileSettingType(),
        viewKey = viewKey,
        update = { enabled }
    )
}
