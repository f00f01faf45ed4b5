/*
 * Observes the active language's active dictionaries: status goes to LOADING before collection,
 * then each emitted list goes to FetchActiveDictionariesCollector.
 */
package com.torritra.core.token

import com.torritra.core.model.language.DictionaryData
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

internal class FetchActiveDictionariesAction(private val model: TokenViewModel) {
    suspend operator fun invoke() {
        model.dictionaryRepository
            .getActiveDictionaries(model.profileStore.activeLanguage())
            .onStart { FetchActiveDictionariesOnStart(model).invoke() }
            .collectLatest { addedDictionaries: List<DictionaryData> ->
                FetchActiveDictionariesCollector(model).invoke(addedDictionaries)
            }
    }
}
