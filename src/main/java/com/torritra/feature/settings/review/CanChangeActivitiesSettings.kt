/*
 * Passes the requested activities toggle state straight to checkActivitiesChange, adding no logic.
 */
package com.torritra.feature.settings.review

internal suspend fun ReviewSettingsViewModel.canChangeActivitiesSettings(isEnabled: Boolean) {
    checkActivitiesChange(isEnabled)
}
