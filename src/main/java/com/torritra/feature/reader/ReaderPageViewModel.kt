package com.torritra.feature.reader

import androidx.lifecycle.ViewModel
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** A reader page's own state: the word tapped on it and the popups its taps ask for. */
class ReaderPageViewModel : ViewModel() {
    /** A tap's request for the word popup: the tapped [token], of [type], and the [tokens] it covers. */
    data class PopupRequest(
        val type: TokenType,
        val token: PhraseData.Token,
        val tokens: List<PhraseData.Token> = emptyList(),
    )

    val popupFlow = MutableSharedFlow<PopupRequest>(extraBufferCapacity = 1)
    val highlightItem = MutableStateFlow<PhraseData.Token?>(null)

    /** A tapped word is marked and asks for its popup; a saved word opens as a card. */
    fun selectToken(token: PhraseData.Token) {
        highlightItem.value = token
        popupFlow.tryEmit(
            PopupRequest(if (token.status == WordStatus.Card) TokenType.CardType else TokenType.WordType, token),
        )
    }
}
