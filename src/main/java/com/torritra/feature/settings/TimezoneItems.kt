/*
 * Emits one row for every time-zone ID the JVM reports, selecting the one that matches the
 * profile's timezone.
 */
package com.torritra.feature.settings

import com.torritra.core.model.user.Profile
import kotlinx.coroutines.flow.FlowCollector
import java.util.TimeZone

suspend fun SettingsSelectionViewModel.timezoneItems(
    profile: Profile,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>,
) {
    val zoneIds = TimeZone.getAvailableIDs()
    val tzItems = mutableListOf<SettingsSelectionItem.Item>()

    zoneIds.forEach {
        // Looking up an ID taken from getAvailableIDs yields that zone, so the id shown equals the
        // listed string; matching ignores case.
        val timezone = TimeZone.getTimeZone(it)
        tzItems += SettingsSelectionItem.Item(
            key = ViewKeys.TimezoneAlert,
            text = timezone.id,
            value = timezone.id,
            isSelected = timezone.id.equals(profile.timezone, ignoreCase = true),
            order = 0
        )
    }
    collector.emit(tzItems)
}
