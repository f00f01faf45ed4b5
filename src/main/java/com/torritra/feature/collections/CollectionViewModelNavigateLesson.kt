/*
 * Decides what tapping a lesson leads to, and emits the result on one of the view model's event
 * flows.
 */
package com.torritra.feature.collections

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun CollectionViewModel.navigateLesson(
    lesson: CollectionLesson,
    switchLanguage: Boolean,
) {
    if (lesson.isExpansion()) {
        val cost = lesson.item.creditsCost
        val lessonId = lesson.item.lessonId
        // Expansions read the credit balance in a new coroutine, so this function returns before
        // either event is emitted.
        viewModelScope.launch {
            val creditsLeft = profileStore.profile().first().credits
            if (creditsLeft < cost) {
                // With a cost of 5 and 3 credits left, this emits (5, 3, false).
                notEnoughCredits.emit(Triple(cost, creditsLeft, false))
            } else {
                confirmBuyLesson.emit(Triple(cost, creditsLeft, lessonId))
            }
        }
    } else if (lesson.item.creditsCost <= 0) {
        // Lessons costing zero or less open directly, without the language check.
        openLesson.emit(lesson)
    } else {
        val lessonLanguage = lesson.item.languageCode
        val userLanguage = profileStore.profile().first().language
        // Offer to switch the active language when the lesson is in another one
        if (lessonLanguage != userLanguage && switchLanguage) {
            switchLanguageLesson.emit(lesson)
        } else {
            openLesson.emit(lesson)
        }
    }
}
