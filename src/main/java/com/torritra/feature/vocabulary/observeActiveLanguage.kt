/*
 * Reacts to each non-null active language. When no language is filtered, or the language matches
 * the filter, cards and data are reloaded. Otherwise the cards are cleared, the filtered
 * language's cards are requested and the status becomes loading. collectLatest cancels unfinished
 * handling of the previous language.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest

@Suppress("CyclomaticComplexMethod")
internal suspend fun VocabularyViewModel.observeActiveLanguage() =
    repository.activeLanguage()
        .collectLatest { language ->
            if (language != null) {
                if (filter.languageCode.isBlank() || language.code == filter.languageCode) {
                    if (filter.languageCode.isNotBlank() &&
                        language.code == filter.languageCode &&
                        !dictionaryActive.value
                    ) {
                        // A matching language while the dictionary is inactive turns it on only if
                        // a query is present.
                        dictionaryActive.value = filter.query.isNotBlank()
                        reloadCards()
                        refreshData()
                    } else {
                        reloadCards()
                        refreshData()
                    }
                } else {
                    // The filter belongs to another language: clear and fetch its cards
                    cardsState.value = emptyList()
                    repository.refreshCards(filter.languageCode)
                    status.value = DataResource.Status.LOADING
                }
            }
        }
