/*
 * Counts cards in both maps whose status is at least New and below Learned.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.CardStatus
import com.torritra.core.database.entity.CardEntity as CardEntry

internal suspend fun countNewCards(
    newCardsMap: Map<String, CardEntry>,
    otherStatusesCardsMap: Map<String, CardEntry>
): Int {
    // Learned itself is excluded, and a card present in both maps is counted twice.
    val newCards =
        newCardsMap.values.count { it.status in CardStatus.New.value until
            CardStatus.Learned.value
        }
    val otherStatusesCards =
        otherStatusesCardsMap.values.count { it.status in CardStatus.New.value until
            CardStatus.Learned.value
        }
    return newCards + otherStatusesCards
}
