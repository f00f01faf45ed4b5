/*
 * Buys a lesson for the current profile, waits for its data, reports success, then opens the
 * current lesson.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.first

internal suspend fun buyLesson(
    viewModel: LessonCompleteViewModel,
    lessonId: Int,
    price: Int,
) {
    viewModel.setPurchaseState(PurchaseState.Loading)
    val profileId = viewModel.profileStore.profileId()
    viewModel.purchaseRepository.buyLesson(profileId, lessonId, price)
    viewModel.lessonDataSource.repository.lessonFlow(lessonId).first()
    viewModel.setPurchaseState(PurchaseState.Success)
    val lessonIndex =
        viewModel.lessonState.value ?: return
    viewModel.lessonNavigator.openLesson(lessonIndex.lessonReference)
}
