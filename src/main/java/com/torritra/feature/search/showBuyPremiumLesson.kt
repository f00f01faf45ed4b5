package com.torritra.feature.search

import kotlinx.coroutines.flow.first

suspend fun SearchViewModel.showBuyPremiumLesson(
    lessonPrice: Int,
    lessonId: Int,
) {
    val coins = profileStore.profile().first().coins
    // A lesson that costs more than the user's coins asks for an upgrade. Otherwise the user is
    // offered a purchase at its price.
    if (coins < lessonPrice) {
        upgradeRequiredEvent.emit(Pair(lessonPrice, coins))
    } else {
        buyPremiumLessonEvent.emit(Triple(lessonPrice, coins, lessonId))
    }
}
