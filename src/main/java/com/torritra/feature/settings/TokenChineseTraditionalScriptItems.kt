/*
 * Emits one row per ChineseTraditionalScript entry under ViewKeys.TokenChineseTraditionType,
 * sharing the enum and order() with chineseTraditionalScriptItems but using its own key.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.ChineseTraditionalScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.order

suspend fun SettingsSelectionViewModel.tokenChineseTraditionalScriptItems(
    chineseScript: String,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    val chineseScriptTypes = ChineseTraditionalScript.entries
    val items = mutableListOf<SettingsSelectionItem.Item>()
    // A row is selected only when its enum name equals chineseScript exactly; an unknown string
    // selects none.
    chineseScriptTypes.forEachIndexed { _, chineseType ->
        items += SettingsSelectionItem.Item(
            key = ViewKeys.TokenChineseTraditionType,
            text = "",
            value = chineseType.name,
            isSelected = chineseScript == chineseType.name,
            order = chineseType.order()
        )
    }

    collector.emit(items)
}
