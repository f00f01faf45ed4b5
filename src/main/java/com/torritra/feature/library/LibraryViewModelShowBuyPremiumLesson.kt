/*
 * Reads the profile once and emits either an insufficient-coins event or a purchase confirmation
 * carrying the lesson id.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.first

internal suspend fun LibraryViewModel.showBuyPremiumLesson(lessonPrice: Int, lessonId: Int) {
    profileStore.store().first().let { profile ->
        val coins = profile.coins
        // Equal coins count as enough: a price of 5 with 5 coins goes to the confirmation.
        if (coins < lessonPrice) {
            buyPremiumLessonFlow.emit(Pair(lessonPrice, coins))
        } else {
            showBuyPremiumLessonFlow.emit(
                Triple(
                    first = lessonPrice,
                    second = coins,
                    third = lessonId
                )
            )
        }
    }
}
