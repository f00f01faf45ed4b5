/*
 * Builds one row per ChineseScript entry under ViewKeys.TokenChineseType and emits the list once;
 * the key is what separates these rows from the ones chineseScriptItems builds from the same enum.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.ChineseScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.order

suspend fun SettingsSelectionViewModel.tokenChineseScriptItems(
    chineseScript: String,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    val chineseScriptTypes = ChineseScript.entries
    val items = mutableListOf<SettingsSelectionItem.Item>()

    // A row is selected only on an exact enum-name match.
    chineseScriptTypes.forEachIndexed { _, chineseType ->
        items += SettingsSelectionItem.Item(
            key = ViewKeys.TokenChineseType,
            text = "",
            value = chineseType.name,
            isSelected = chineseScript == chineseType.name,
            order = chineseType.order()
        )
    }

    collector.emit(items)
}
