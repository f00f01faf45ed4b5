/*
 * Checks whether popular meanings for a term need sideloading and, if so, sideloads them, retrying
 * at most once in a new coroutine after a successful first attempt.
 */
package com.torritra.core.token

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal suspend fun TokenViewModel.updatePopularMeanings(
    languageCode: String,
    term: String,
    fragment: String,
    retry: Boolean,
) {
    try {
        // A null result from the check counts as no sideload needed.
        val shouldSideload = tokenRepository.checkPopularMeanings(languageCode, term, fragment) ?: false
        if (shouldSideload) {
            val success = tokenRepository.sideloadPopularMeanings(languageCode(), fragment, term)

            if (success && !retry) { // Retry once
                viewModelScope.launch {
                    updatePopularMeanings(languageCode, term, fragment, retry = true)
                }
            } else {
                // Reached on a failed sideload or after the retry; the status is set to ERROR and
                // then left as EMPTY.
                _loadingPopular.value = DataResource.Status.ERROR
                _loadingPopular.value = DataResource.Status.EMPTY
            }
        }
    } catch (e: Exception) {
        _loadingPopular.value = DataResource.Status.ERROR
        if (e is HttpException) {
            networkErrorHandler.handle(e)
        }
    }
}
