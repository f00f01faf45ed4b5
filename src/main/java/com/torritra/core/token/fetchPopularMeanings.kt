/*
 * Streams popular meanings for the term and fragment into handlePopularMeanings after marking
 * loading, all within the collector's coroutine context.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.onStart

internal suspend fun TokenViewModel.fetchPopularMeanings(term: String, fragment: String) {
    meaningsRepository.getPopularMeanings(settings.languageCode(), term, fragment)
        .onStart { markPopularMeaningsLoading() }
        .collect {
            handlePopularMeanings(it)
        }
}
