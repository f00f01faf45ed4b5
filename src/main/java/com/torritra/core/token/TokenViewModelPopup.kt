/*
 * Maps each popup emission to a CWT state: a shown popup for anything but a new word or phrase
 * triggers a fetch, and everything else yields NO_CWT.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.flow.collectLatest

internal suspend fun TokenViewModel.collectPopupData() {
    popupFlow.collectLatest { (popupMeaningData, showPopup) ->
        if (popupMeaningData != null &&
            popupMeaningData.type != TokenType.NewWordOrPhraseType &&
            showPopup
        ) {
            // LOADING_CWT is published before the fetch starts.
            _cwtState.value = TokenCwt("LOADING_CWT")
            // Missing token and source ids are sent as 0.
            fetchTokenCwt(
                popupData = popupMeaningData,
                query = popupMeaningData.word,
                tokenId = popupMeaningData.tokenId ?: 0,
                sourceId = popupMeaningData.sourceId ?: 0
            )
        } else {
            _cwtState.value = TokenCwt("NO_CWT")
        }
    }
}
