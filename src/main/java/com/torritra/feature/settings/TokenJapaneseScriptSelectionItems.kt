/*
 * Builds the same rows as japaneseScriptSelectionItems, except that each row carries the
 * TokenJapaneseType view key, and emits them together in one emit call.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.JapaneseScript
import kotlinx.coroutines.flow.FlowCollector
import scripts.selectionPayload

internal suspend fun tokenJapaneseScriptSelectionItems(
    collector: FlowCollector<List<SettingsSelectionItem.Item>>,
    searchTerm: String
) {
    collector.emit(
        JapaneseScript.entries.map {
            SettingsSelectionItem.Item(
                viewKey = ViewKeys.TokenJapaneseType,
                description = "",
                term = it.name,
                selected = searchTerm == it.name,
                payload = selectionPayload(it)
            )
        }
    )
}
