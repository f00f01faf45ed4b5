/*
 * Supplies null for every challenge ranking, whatever ranking it is given.
 */
package com.torritra.feature.challenges

import com.torritra.core.model.challenge.ChallengeRanking

private object ChallengeDetailItemsInstance : Function1<ChallengeRanking, Any?> {
    override fun invoke(
        ranking: ChallengeRanking,
    ): Any? = null
}
