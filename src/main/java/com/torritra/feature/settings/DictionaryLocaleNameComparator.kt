/*
 * Orders dictionary locales by the display names LocaleNames gives for their codes in the view
 * model's context.
 */
package com.torritra.feature.settings

import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.common.util.LanguageUtils as LocaleNames
import java.util.Comparator

class DictionaryLocaleNameComparator(
    private val viewModel: SettingsSelectionViewModel
) : Comparator<DictionaryLocale> {
    override fun compare(o1: DictionaryLocale, o2: DictionaryLocale): Int {
        // String.compareTo orders case-sensitively by UTF-16 code units, not by locale-aware
        // collation.
        return LocaleNames.getDisplayName(viewModel.context, o1.code)
            .compareTo(LocaleNames.getDisplayName(viewModel.context, o2.code))
    }
}
