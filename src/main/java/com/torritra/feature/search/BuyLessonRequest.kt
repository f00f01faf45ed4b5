/*
 * Buys a lesson, then subtracts its cost from the first profile emitted and saves that profile.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.first

public suspend fun SearchViewModel.buyLessonRequest(
    lessonId: Int,
    lessonCost: Int,
) {
    // Uses 0 when no language is set.
    val languageCode = userSession
        .languageFlow()
        .value
        ?.pk ?: 0
    lessonRepository.purchaseLesson(languageCode, lessonId, true)
    val profile = profileStore.profileFlow().first()
    profile.coins -= lessonCost
    profileStore.updateProfile(profile)
}
