/*
 * Turns a list of locales into list items and emits them to a flow collector. It drops the
 * chineseESpeak code, sorts the rest by display name through LocaleComparator, and maps each
 * locale to an item holding its code and that name.
 */
package com.torritra.feature.onboarding

import com.torritra.feature.dictionary.LocaleListItems
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.common.util.LocaleConstants
import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.common.util.LanguageUtils.languageName as getLanguageName

/**
 * Collects the adapter items for the available locales.
 */

internal class AdapterItemsCollector(private val viewModel: OnboardingDictionaryLocaleViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<List<LocaleListItems.Item>>,
        locales: List<DictionaryLocale>,
    ) {
        val sortedLocales = locales
            .filterNot { it.code == LocaleConstants.chineseESpeak }
            .sortedWith(LocaleComparator(viewModel))
            .map { locale ->
                LocaleListItems.Item(
                    recode = locale.code,
                    name = getLanguageName(viewModel.context, locale.code),
                )
            }
        // Each call emits exactly once, and an empty input emits an empty list.
        collector.emit(sortedLocales)
    }
}
