/*
 * Builds one selection row per ChineseScript entry, in declaration order, and emits the full list
 * to the collector in a single call.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.ChineseScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.order

suspend fun SettingsSelectionViewModel.chineseScriptItems(
    chineseScript: String,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    val chineseScriptTypes = ChineseScript.entries
    val items = mutableListOf<SettingsSelectionItem.Item>()
    // Selection compares enum names case-sensitively, so a string that matches no entry leaves
    // every row unselected.
    chineseScriptTypes.forEachIndexed { _, chineseType ->
        items += SettingsSelectionItem.Item(
            key = ViewKeys.ChineseType,
            text = "",
            value = chineseType.name,
            isSelected = chineseType.name == chineseScript,
            order = chineseType.order()
        )
    }

    collector.emit(items)
}
