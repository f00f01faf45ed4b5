/*
 * Emits one row per Theme constant under ViewKeys.Theme, with the constant name as value and its
 * themeLabel resource as text; exactly one row equals selectedTheme and is selected.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.Theme
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<List<SettingsSelectionItem>>.themeItems(
    selectedTheme: Theme,
) {
    emit(
        value =
            Theme.entries.map { item ->
                SettingsSelectionItem.Item(
                    key = ViewKeys.Theme,
                    text = "",
                    value = item.name,
                    isSelected = selectedTheme == item,
                    textRes = item.themeLabel(),
                )
            },
    )
}
