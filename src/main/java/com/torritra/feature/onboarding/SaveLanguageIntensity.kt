/*
 * Passes the language code and intensity string unchanged to the language repository's update.
 */
package com.torritra.feature.onboarding

internal suspend fun AuthenticationViewModel.saveLanguageIntensity(
    languageCode: String,
    intensity: String,
) = languageRepository.updateLanguageIntensity(
    languageCode = languageCode,
    intensity = intensity,
)
