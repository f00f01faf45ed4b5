/*
 * Reads a JSON object of cards keyed by id into ResultCards, copying each key into its card's id;
 * writing keys cards by id, where a later duplicate id wins.
 */
package com.torritra.core.network.adapters

import com.torritra.core.network.result.ResultCard
import com.torritra.core.network.result.ResultCards
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

public class ResultCardsAdapter {
    @FromJson
    public fun cardsFromJson(data: Map<Int, ResultCard>): ResultCards {
        data.forEach { (k, v) ->
            v.id = k
        }
        return ResultCards(data.values.toList())
    }

    @ToJson
    public fun cardsToJson(cards: ResultCards): Map<Int, ResultCard> {
        return cards.cards.associateBy({ it.id }, { it })
    }
}
