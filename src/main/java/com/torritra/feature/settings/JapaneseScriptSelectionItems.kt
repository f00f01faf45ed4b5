/*
 * Maps each JapaneseScript entry, in declaration order, to one selection row carrying the
 * JapaneseType view key, and emits all rows as a single list.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.JapaneseScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.selectionPayload

internal suspend fun japaneseScriptSelectionItems(
    collector: FlowCollector<List<SettingsSelectionItem.Item>>,
    searchTerm: String
) {
    collector.emit(
        JapaneseScript.entries.map {
            SettingsSelectionItem.Item(
                viewKey = ViewKeys.JapaneseType,
                description = "",
                term = it.name,
                selected = searchTerm == it.name,
                payload = selectionPayload(it)
            )
        }
    )
}
