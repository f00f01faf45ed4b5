/*
 * Emits one row per LatinScript constant under ViewKeys.LatinType, storing the constant name as
 * the type and its display label as the value; the row whose name equals query is selected.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.LatinScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.latinScriptLabel

suspend fun FlowCollector<List<SettingsSelectionItem>>.latinScriptItems(
    query: String,
) {
    emit(
        value =
            LatinScript.entries.map { item ->
                SettingsSelectionItem.Item(
                    key = ViewKeys.LatinType,
                    label = "",
                    type = item.name,
                    isSelected = query == item.name,
                    value = item.latinScriptLabel(),
                )
            },
    )
}
