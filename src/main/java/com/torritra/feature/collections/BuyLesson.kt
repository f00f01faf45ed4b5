/*
 * Buys a lesson for the active language, then subtracts the price from the stored profile's
 * credits and saves it.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.first

internal suspend fun CollectionViewModel.buyLesson(
    lessonId: Int,
    price: Int
) {
    val selectedLanguageId = userSession.activeLanguage.value?.pk ?: 0
    lessonRepository.buyLesson(
        languageId = selectedLanguageId,
        lessonId = lessonId,
        shouldShowSnackbar = true
    )
    // Takes the profile's current value once from its flow.
    val profile = profileRepository.profileFlow.first()
    profile.credits -= price
    profileRepository.saveProfile(profile)
}
