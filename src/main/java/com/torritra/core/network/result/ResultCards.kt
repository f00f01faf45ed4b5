package com.torritra.core.network.result

/**
 * A lesson's cards; ResultCardsAdapter reads them from a JSON object keyed by card id.
 */
data class ResultCards(
    val cards: List<ResultCard>,
)
