/*
 * Shows or hides front tags by saving the flag through settingsRepository and then updating the
 * profile setting; unlike the other toggles, it logs no analytics event.
 */
package com.torritra.feature.settings.review

import com.torritra.core.model.user.ProfileSettingType
import profilesettings.FlashCardFrontTagsUpdate

internal suspend fun ReviewSettingsViewModel.setIsFlashCardFrontTagsActive(
    show: Boolean
) {
    settingsRepository.setFlashCardFrontTags(shown = show)
    val type = ProfileSettingType()
    updateProfileSetting(
        type,
        profileSettings,
        FlashCardFrontTagsUpdate(type, show)
    )
}
