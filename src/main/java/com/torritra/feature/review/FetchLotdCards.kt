/*
 * Fetches a page of the lotdCourse cards and signals noCardsEvent when it holds no terms, or
 * otherwise passes the distinct terms to termsToStudy.
 */
package com.torritra.feature.review

internal suspend fun ReviewViewModel.fetchLotdCardsBody() {
    val (_, _, terms) = cardRepository.fetchCardsPage(
        languageCode = preferences.languageCode(),
        sortBy = 1,
        courseId = lotdCourse.courseId,
        pageSize = 200,
    )
    if (terms.isEmpty()) {
        noCardsEvent.postValue(Unit)
    } else {
        termsToStudy(terms.toSet())
    }
}
