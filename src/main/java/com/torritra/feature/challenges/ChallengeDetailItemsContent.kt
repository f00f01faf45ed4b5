/*
 * Draws one lazy-list row: looks up the ranking at the given index and renders it with the stored
 * challenge type, skipping when nothing it reads changed.
 */
package com.torritra.feature.challenges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.torritra.core.model.challenge.ChallengeRanking
import com.torritra.core.ui.challenges.ChallengeType

private class ChallengeDetailItemsContent(
    private val rankings: List<ChallengeRanking>,
    private val challengeType: ChallengeType,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        flags: Int,
    ): Unit {
        var dirty = flags
        // Caller flags are kept; changed or unchanged bits for scope and index are added only when
        // the caller left them unset.
        if (dirty and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (dirty and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips the item when neither the scope nor the index changed
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            // The index must lie within rankings, or this lookup throws.
            val ranking = rankings[index]
            composer.startReplaceableGroup(1912829843)
            ChallengeRankingItem(null, ranking, challengeType, composer, 0)
            composer.endReplaceableGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
