/*
 * Rebuilds the dictionary settings list each time the profile changes and publishes it to
 * dictionaryItems. Each dictionary locale becomes a titled row followed by a separator. A
 * description header comes first and an add-another-language entry comes last.
 */
package com.torritra.feature.settings

import com.torritra.feature.settings.AdapterItem.DescriptionText
import com.torritra.feature.settings.AdapterItem.LanguageDictionary
import com.torritra.feature.settings.AdapterItem.LineSeparator
import com.torritra.feature.settings.AdapterItem.RegularText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.common.util.LanguageUtils

internal suspend fun CoroutineScope.observeProfile(viewModel: ReaderSettingsViewModel) {
    viewModel.profileStore.profileFlow().collectLatest { profile ->
        val dictionaryLanguages = profile.dictionaryLocales.flatMap {
            listOf<AdapterItem>(
                LanguageDictionary(
                    title = LanguageUtils.getLanguageTitle(viewModel.context, it),
                    locale = it,
                    type = ViewKeys.DictionaryLocale
                ),
                LineSeparator
            )
        }

        // Order is fixed as header, locale rows, then add-language row; with no locales the list
        // holds only those two outer items.
        val items = buildList<AdapterItem> {
            add(DescriptionText(R.string.dialog_desc_translation))
            addAll(dictionaryLanguages)
            add(
                RegularText(
                    title = R.string.add_another_language,
                    desc = R.string.preferences_desc_dict_settings,
                    type = ViewKeys.AddDictionaryLanguage
                )
            )
        }
        viewModel.dictionaryItems.value = items
    }
}
