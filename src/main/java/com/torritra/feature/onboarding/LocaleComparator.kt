/*
 * Orders locales by the language name looked up for each code through the view model's context, so
 * sorting follows display names rather than codes.
 */
package com.torritra.feature.onboarding

import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.common.util.LanguageUtils.languageName as getLanguageName

/**
 * Helps in sorting the locales according to the language names.
 */
internal class LocaleComparator(
    private val viewModel: OnboardingDictionaryLocaleViewModel,
) : Comparator<DictionaryLocale> {
    override fun compare(firstLocale: DictionaryLocale, secondLocale: DictionaryLocale): Int {
        val firstLanguageName = getLanguageName(viewModel.context, firstLocale.code)
        val secondLanguageName = getLanguageName(viewModel.context, secondLocale.code)
        // Names are looked up again on every comparison rather than cached.
        return compareValues(firstLanguageName, secondLanguageName)
    }
}
