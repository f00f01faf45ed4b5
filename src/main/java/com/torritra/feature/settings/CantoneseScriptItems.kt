/*
 * Emits one selection row per CantoneseScript constant under ViewKeys.TokenCantoneseType, marking
 * the row whose constant name equals query; a query matching no name leaves every row unselected.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.CantoneseScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.cantoneseScriptLabel

suspend fun FlowCollector<List<SettingsSelectionItem>>.cantoneseScriptItems(
    query: String,
) {
    emit(
        value =
            CantoneseScript.entries.map { item ->
                SettingsSelectionItem.Item(
                    key = ViewKeys.TokenCantoneseType,
                    label = "",
                    type = item.name,
                    isSelected = query == item.name,
                    value = item.cantoneseScriptLabel(),
                )
            },
    )
}
