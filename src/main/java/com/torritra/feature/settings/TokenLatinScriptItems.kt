/*
 * Same rows as the Latin script list but keyed ViewKeys.TokenLatinType: one per LatinScript
 * constant, name as type, label as value, selected when the name equals query exactly.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.LatinScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.latinScriptLabel

suspend fun FlowCollector<List<SettingsSelectionItem>>.tokenLatinScriptItems(
    query: String,
) {
    emit(
        value =
            LatinScript.entries.map { item ->
                SettingsSelectionItem.Item(
                    key = ViewKeys.TokenLatinType,
                    label = "",
                    type = item.name,
                    isSelected = query == item.name,
                    value = item.latinScriptLabel(),
                )
            },
    )
}
