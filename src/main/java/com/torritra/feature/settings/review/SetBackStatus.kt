/*
 * Saves the back-status flag for the current review view into the stored per-view map, then sends
 * the same value as a profile setting update; unlike the autoplay toggle, no analytics event is
 * logged.
 */
package com.torritra.feature.settings.review

import com.torritra.core.model.user.ProfileSettingType
import kotlinx.coroutines.flow.first
import mappers.ReviewSettingsKeysMapper
import updates.BackStatusSettingUpdate

internal suspend fun ReviewSettingsViewModel.setBackStatus(isActive: Boolean) {
    val backStatus = reviewSettingsRepository.backStatusSettings().first().toMutableMap()
    // Falls back to an empty key when the view has no review settings key
    val savedKey =
        viewKey?.let { ReviewSettingsKeysMapper.map(it)?.name }.orEmpty()
    backStatus[savedKey] = isActive
    reviewSettingsRepository.saveBackStatusSettings(backStatus)
    val setting = ProfileSettingType()
    val update = BackStatusSettingUpdate(setting, isActive)
    updateProfileSetting(setting, viewKey, update)
}
