/*
 * Rebuilds this page's card map whenever the shared token map or this page's phrase data changes,
 * so the page holds only the cards for its own tokens.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import com.torritra.core.common.util.normalized

suspend fun ReaderPageFragment.observeCards() = coroutineScope {
    // The phrase data only triggers a rebuild, and the token map passes through. Without phrase
    // data the map becomes empty.
    readerViewModel
        .tokensFlow.combine(
            FlowWrapper(pageViewModel().phraseData, 1)
        ) { tokens, _ ->
            tokens
        }.collectLatest { cards ->
            val locale = pageViewModel().locale
            // Keep only the cards of terms on this page, keyed by their normalized term
            pageViewModel().cardsFlow.value =
                pageViewModel().phraseData.value?.tokens?.mapNotNull { token ->
                    cards[token.text.normalized(locale)]
                }?.associateBy { t -> t.term.normalized(locale) }
                    ?: emptyMap()
        }
}
