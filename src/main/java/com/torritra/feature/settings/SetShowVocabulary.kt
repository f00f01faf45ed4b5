/*
 * Writes the vocabulary flag to preferences, then sends it to the profile as sentVocabExpanded.
 */
package com.torritra.feature.settings

import com.torritra.core.model.user.ProfileSettings

internal suspend fun ReaderSettingsViewModel.setShowVocabulary(enabled: Boolean) {
    preferences.setShowVocabulary(enabled)
    profileRepository.updateProfileSettings(ProfileSettings(sentVocabExpanded = enabled))
}
