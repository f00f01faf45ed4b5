/*
 * Emits the full review settings list from buildSettingsList to the collector once.
 */
package com.torritra.feature.settings.review

import com.torritra.feature.settings.SettingsItem
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun ReviewSettingsViewModel.emitSpecialSettings(
    collector: FlowCollector<List<SettingsItem>>,
    values: Array<*>
) {
    collector.emit(buildSettingsList())
}
