/*
 * Forwards the requested study-sentence toggle state unchanged to checkStudySentenceChange, adding
 * no logic.
 */
package com.torritra.feature.settings.review

internal suspend fun ReviewSettingsViewModel.canChangeStudySentenceSettings(isEnabled: Boolean) {
    checkStudySentenceChange(isEnabled)
}
