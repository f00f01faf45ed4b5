/*
 * Writes the reverse back-note flag to the repository, then updates the profile setting under
 * viewKey; no analytics event is logged.
 */
package com.torritra.feature.settings.review

import com.torritra.core.model.user.ProfileSettingType

internal suspend fun ReviewSettingsViewModel.setIsFlashCardReverseBackNoteActive(enabled: Boolean) {
    repository.setFlashCardReverseBackNoteActive(enabled)
    updateProfileSetting(
        type = ProfileSettingType(),
        viewKey = viewKey,
        update = { enabled }
    )
}
