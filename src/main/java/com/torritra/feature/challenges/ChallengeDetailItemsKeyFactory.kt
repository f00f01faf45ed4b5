/*
 * Maps an index to the key factory's value for the ranking at that index; out-of-range indexes
 * throw.
 */
package com.torritra.feature.challenges

import com.torritra.core.model.challenge.ChallengeRanking

private class ChallengeDetailItemsKeyFactory(
    private val keyFactory: Function1<ChallengeRanking, Any?>,
    private val items: List<ChallengeRanking>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = keyFactory(items[index])
}
