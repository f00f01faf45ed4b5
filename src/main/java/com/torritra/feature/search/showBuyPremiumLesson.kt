package com.torritra.feature.search

import kotlinx.coroutines.flow.first

suspend fun SearchViewModel.showBuyPremiumLesson(
    lessonLevel: Int,
    requiredPrice: Int,
) {
    val level = profileStore.profile().first().level
    // A lesson above the user's level asks for an upgrade. Otherwise the user is offered a
    // purchase at the given price.
    if (level < lessonLevel) {
        upgradeRequiredEvent.emit(Pair(lessonLevel, level))
    } else {
        buyPremiumLessonEvent.emit(Triple(lessonLevel, level, requiredPrice))
    }
}
