/*
 * Sends meaning states for the popup's token to the collector. The source is a stored token's
 * updates, a translation, a freshly built new-token state, or nothing.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.TokenMeaningState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal suspend fun TokenViewModel.selectedTokenFlow(
    collector: FlowCollector<TokenMeaningState>,
    popupData: TokenPopupData?
) {
    // A null popup is looked up as an empty word, and the unnormalized popup word is passed as the
    // normalized key.
    if (tokenRepository.findToken(
            languageCode = selectedLanguageRepository.getSelectedLanguage(),
            normalizedWord = popupData?.word ?: ""
        ) != null
    ) {
        collector.emitAll(
            tokenRepository.observeToken(
                languageCode = selectedLanguageRepository.getSelectedLanguage(),
                word = popupData?.word ?: ""
            )
        )
    } else {
        // A null popup or any other token type falls through to an empty flow, so nothing is
        // emitted.
        collector.emitAll(
            flow = when (popupData?.tokenType) {
                TokenType.WordType -> translateWordUseCase(
                    languageCode = selectedLanguageRepository.getSelectedLanguage(),
                    word = popupData.word
                )
                // The inner flow never emits to its own collector, so emitAll finishes right after
                // the single state is sent.
                TokenType.NewWordOrPhraseType -> {
                    // The built state is emitted to the outer collector
                    flow<TokenMeaningState> {
                        selectedTokenCollector(collector = collector, tokenPopupData = popupData)
                    }
                }
                else -> emptyFlow()
            }
        )
    }
}
