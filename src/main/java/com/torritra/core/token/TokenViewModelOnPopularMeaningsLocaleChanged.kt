/*
 * Saves the chosen popular-meanings locale for the active language, turning null entries into
 * empty strings, then publishes the dictionary locales with the new choice.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.first

internal suspend fun TokenViewModel.onPopularMeaningsLocaleChanged(locale: String) {
    val popularLocales = localeStore.popularMeaningsLocales().first().toMutableMap()
    popularLocales[profileStore.activeLanguage()] = locale
    localeStore.savePopularMeaningsLocales(popularLocales.mapValues { it.value.orEmpty() })

    localesState.value = Pair(profileStore.profile().first().dictionaryLocales, locale)
}
