/*
 * Applies one on/off choice for automatic creation through the view model's preferences, profile
 * repository and analytics, all in a single suspend call.
 */
package com.torritra.feature.settings

import com.torritra.core.analytics.data.LqAnalyticsValues.ValueOnOrNot
import com.torritra.core.model.user.ProfileSettings

class AutoTorriTraCreationUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        // Stores the choice locally, mirrors it as autoTorriTra in profile settings, then
        // logs the analytics event.
        viewModel.preferences.setAutoTorriTraCreation(enabled)
        viewModel.profileRepository.updateSettings(ProfileSettings(autoTorriTra = enabled))
        // The flag selects Yes or No, and that entry's value is sent as the auto_torritra_creation
        // property.
        val value = (if (enabled) ValueOnOrNot.Yes else ValueOnOrNot.No).value
        viewModel.analytics.logEvent(
            name = "Reader setting changed",
            params = viewModel.analytics.buildProperties(
                "auto_torritra_creation",
                "$value",
            ),
        )
    }
}
