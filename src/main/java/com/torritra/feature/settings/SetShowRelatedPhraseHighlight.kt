/*
 * Saves the related-phrase highlight flag locally, then sends it to the profile as
 * lqShowRelatedPhrases.
 */
package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

internal suspend fun ReaderSettingsViewModel.setShowRelatedPhraseHighlight(enabled: Boolean) {
    preferences.setShowRelatedPhraseHighlight(enabled)
    profileRepository.updateProfileSettings(ProfileSettings(lqShowRelatedPhrases = enabled))
}
