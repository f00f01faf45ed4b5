/*
 * Waits for the first login profile, then opens the premium lesson purchase with its token, the
 * active language, dictionary locale and current price.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.first

internal suspend fun LessonCompleteViewModel.showBuyPremiumLesson(lessonId: Int) {
    val profile = profileStore.loginFlow().first()
    val lesson = currentLesson.value
    val languageCode = userPreferences.activeLanguage()
    val locale = userPreferences.dictionaryLocale()
    premiumLessonPurchaser(
        languageCode =languageCode,
        price = lesson?.reference?.price ?: 0,
        locale =locale,
        token = profile.token,
        lessonId = lessonId
    )
}
