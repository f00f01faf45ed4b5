/*
 * Emits one list with a selection item per Cantonese script, each carrying the script's display
 * resource as its position.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.CantoneseScript
import display.scriptResource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<SettingsSelectionItem.Item>>.emitCantoneseItems(
    selectedValue: String,
) {
    // The selected flag compares against the script name, which is also stored in desc.
    CantoneseScript.entries.map { type ->
        SettingsSelectionItem.Item(
            name = ViewKeys.CantoneseType,
            value = "",
            desc = type.name,
            selected = selectedValue == type.name,
            position = scriptResource(type),
        )
    }.also { list ->
        emit(list)
    }
}
