/*
 * Turns an item index into the wrapped factory's result for the ranking at that index in items.
 */
package com.torritra.feature.challenges

import com.torritra.core.model.challenge.ChallengeRanking

private class ChallengeDetailItemsItemFactory(
    private val itemFactory: Function1<ChallengeRanking, Any?>,
    private val items: List<ChallengeRanking>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = itemFactory(items[index])
}
