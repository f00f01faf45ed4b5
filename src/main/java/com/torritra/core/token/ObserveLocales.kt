package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.common.util.LanguageUtils as LocaleNames

internal suspend fun TokenFragment.observeLocales() {
    viewModel.locales
        .collectLatest { locales ->
            val localeNames = locales.map {
                LocaleNames.displayName(requireContext(), it.code)
            }.toMutableList()
            // Sorting runs on display names, not codes, so order follows the current context's
            // language.
            localeNames.sortWith(TokenFragment.NumberComparator())
            // Names are appended to whatever the adapter already holds, so repeated emissions add
            // them again.
            popupAdapter?.addAll(localeNames)
            popupAdapter?.notifyDataSetChanged()
        }
}
