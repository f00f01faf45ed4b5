/*
 * Refreshes the repository's settings for the user's current language and loads nothing else.
 */
package com.torritra.feature.settings.review

internal suspend fun ReviewSettingsViewModel.initialSettingsLoad() {
    val currentLanguage = userRepository.currentLanguage()
    userRepository.refreshSettings(currentLanguage)
}
