/*
 * Produces the traditional-script choices: one row per ChineseTraditionalScript entry, tagged with
 * ViewKeys.ChineseTraditionType and emitted together as one list.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.ChineseTraditionalScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.order

suspend fun SettingsSelectionViewModel.chineseTraditionalScriptItems(
    chineseTraditionalScript: String,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    val chineseScriptTypes = ChineseTraditionalScript.entries
    val items = mutableListOf<SettingsSelectionItem.Item>()
    // Each row stores the enum name as its value and is selected only when that name equals
    // chineseTraditionalScript exactly.
    chineseScriptTypes.forEachIndexed { _, chineseType ->
        items += SettingsSelectionItem.Item(
            key = ViewKeys.ChineseTraditionType,
            text = "",
            value = chineseType.name,
            isSelected = chineseTraditionalScript == chineseType.name,
            order = chineseType.order()
        )
    }

    collector.emit(items)
}
