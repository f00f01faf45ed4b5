/*
 * Emits one settings list with a Preferences header and a single autoplay toggle, read from the
 * current value of the view model's autoplay flow.
 */
package com.torritra.feature.settings.review

import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.SettingsItem.Header
import com.torritra.feature.settings.SettingsItem.Toggle
import com.torritra.feature.settings.ViewKeys
import kotlinx.coroutines.flow.FlowCollector
import settingskeys.toReviewSettingsKey

internal suspend fun ReviewSettingsViewModel.emitAutoplaySettings(
    collector: FlowCollector<List<SettingsItem>>,
    map: Map<*, *>
) {
    val items = mutableListOf<SettingsItem>()
    items.add(Header(R.string.preferences))
    val autoplayMap = autoplaySettings.flow.value
    val autoplayKey = viewKey?.toReviewSettingsKey()?.name
    // Autoplay shows as on when the map is null or holds no entry for this screen's key.
    val autoplayValue = autoplayMap?.get(autoplayKey) ?: true
    items.add(Toggle(R.string.settings_autoplay_title, R.string.settings_summary, autoplayValue, ViewKeys.AutoplayTTS, false))
    collector.emit(items)
}
