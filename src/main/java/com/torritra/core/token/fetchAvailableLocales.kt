/*
 * Streams dictionary locales into handleAvailableLocales after marking loading, with both upstream
 * steps running on dispatcher.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun TokenViewModel.fetchAvailableLocales() {
    expressionsRepository.getDictionaryLocales()
        .onStart { markLocalesLoading() }
        .flowOn(dispatcher)
        .collect {
            handleAvailableLocales(it)
        }
}
