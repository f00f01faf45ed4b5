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
            // The adapter's previous contents are replaced, so repeated emissions do not add names
            // again.
            popupAdapter?.clear()
            popupAdapter?.addAll(localeNames)
            popupAdapter?.notifyDataSetChanged()
        }
}
