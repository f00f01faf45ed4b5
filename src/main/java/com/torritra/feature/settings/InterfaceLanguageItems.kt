/*
 * Lists the interface languages from a string-array resource as rows named in their own language,
 * and emits them once.
 */
package com.torritra.feature.settings

import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

suspend fun SettingsSelectionViewModel.interfaceLanguageItems(
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    val interfaceLanguages = context.resources.getStringArray(R.array.interfaceLanguageValues)
    val items = mutableListOf<SettingsSelectionItem.Item>()

    // Resource values may use underscores, for example "pt_BR"; swapping to "pt-BR" turns them
    // into tags that Locale.forLanguageTag can parse.
    interfaceLanguages.forEachIndexed { index, interfaceLanguageValue ->
        val locale = Locale.forLanguageTag(interfaceLanguageValue.replace("_", "-"))
        // The value keeps the raw resource string, which is also what interfaceLanguage.value is
        // compared against to pick the selected row.
        items += SettingsSelectionItem.Item(
            key = ViewKeys.InterfaceLanguage,
            // Language name in its own language, first letter capitalised
            text = locale.getDisplayName(locale).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(locale) else it.toString()
            },
            value = interfaceLanguages[index],
            isSelected = interfaceLanguage.value == interfaceLanguages[index],
            order = 0
        )
    }

    collector.emit(items)
}
