/*
 * Streams dictionaries for the settings language code into handleAvailableDictionaries; the
 * loading mark and the upstream fetch both run on dispatcher.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun TokenViewModel.fetchAvailableDictionaries() {
    dictionaryRepository.getDictionaries(settings.languageCode())
        .onStart { markDictionariesLoading() }
        .flowOn(dispatcher)
        .collect {
            handleAvailableDictionaries(it)
        }
}
