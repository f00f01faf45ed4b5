/*
 * Buys a lesson by marking it purchased locally, recording the purchase under the uid, and then
 * subtracting its price from the stored profile's credits.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.first

class BuyLessonAction(
    private val model: LibraryViewModel,
    private val lessonId: Int,
    private val price: Int
) {

    suspend operator fun invoke() {
        model.lessonRepository.markLessonPurchased(lessonId, true)
        model.lessonRepository.purchaseLesson(
            uid = model.userSession.languageFlow().value?.pk ?: 0,
            lessonId = lessonId,
            purchased = true
        )
        // Deduct the lesson price from the stored profile
        val currentProfile = model.profileRepository.profileFlow().first()
        // The profile is read once through first(), its credits are changed in place, and it is
        // written back; for example, 100 credits with a price of 30 leaves 70.
        currentProfile.credits -= price
        model.profileRepository.updateProfile(currentProfile)
    }
}
