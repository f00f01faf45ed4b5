/*
 * Buys a course through the data source and publishes the outcome on purchaseResult; on success it
 * deducts the price locally, then refreshes the items and the profile.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.first

internal suspend fun CollectionViewModel.buyCourse(
    courseId: Int,
    price: Int
) {
    isBuyingCourse.apply {
        try {
            value = true
            val response = lessonDataSource.buyCourse(courseId, userSession.currentLanguageCode)
            purchaseResult.emit(response)
            // A false response skips the credit deduction and reload but still clears the busy
            // flag below.
            if (response) {
                val profile = profileRepository.profileFlow.first()
                profile.credits -= price
                profileRepository.saveProfile(profile)
                setCourseLoading()
                reloadItems()
                userSession.updateProfile()
            }
            value = false
        } catch (e: Exception) {
            value = false
            purchaseResult.emit(false)
        }
    }
}
