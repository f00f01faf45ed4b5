/*
 * Publishes each emitted dictionary list into dictionariesState, paired with a token type derived
 * from the current token state, and sets dictionariesStatus from whether the list is empty.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.TagsResult as CardState
import com.torritra.core.model.token.NewWordOrPhraseState
import com.torritra.core.model.token.GrammarTagsResult as WordState

internal class FetchActiveDictionariesCollector(private val model: TokenViewModel) {
    operator fun invoke(addedDictionaries: List<DictionaryData>) {
        // Dictionaries are published together with the type of the current token
        model.dictionariesState.value = when (model.tokenState.value) {
            is CardState -> TokenType.CardType
            is NewWordOrPhraseState -> TokenType.NewWordOrPhraseType
            is WordState -> TokenType.WordType
            else -> TokenType.WordType
        } to addedDictionaries

        when {
            addedDictionaries.isNotEmpty() -> {
                model.dictionariesStatus.value = DataResource.Status.SUCCESS
            }
            addedDictionaries.isEmpty() -> {
                // An empty list leaves the status at LOADING, the value
                // FetchActiveDictionariesOnStart sets.
                model.dictionariesStatus.value = DataResource.Status.LOADING
            }
        }
    }
}
