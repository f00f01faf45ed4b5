package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.showBuyPremiumLesson(lessonId: Int) {
    // The lesson is bought on the premium path, which the screen opens.
    premiumLessonPurchaser(lessonId)
}
