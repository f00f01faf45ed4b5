/*
 * Buys a lesson for the current language, subtracts its price from the stored profile balance, and
 * only then marks loading done and notifies the lesson manager.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.first
import state.LoadingState

internal suspend fun ReaderViewModel.buyLesson(
    lessonId: Int,
    price: Int,
) {
    setLoadingState(LoadingState.Loading)
    // Without a current language, code 0 is sent.
    val languageCode = currentLanguageSource.getLanguage().value?.pk ?: 0
    lessonRepository.purchaseLesson(
        languageCode,
        lessonId,
        true,
    )
    // Deduct the lesson price from the stored profile
    val profile = profileRepository.observeProfile().first()
    profile.balance -= price
    profileRepository.updateProfile(profile)
    setLoadingState(LoadingState.Loaded)
    lessonManager.onLessonPurchased(lessonId)
}
