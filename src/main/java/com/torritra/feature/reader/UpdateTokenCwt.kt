/*
 * Fetches the CWT for a token range; on any exception it cancels and removes the job under key,
 * letting updateCwts launch that range again.
 */
package com.torritra.feature.reader

import retrofit2.HttpException

suspend fun updateTokenCwt(
    model: ReaderPageViewModel,
    word: String,
    startIndex: Int,
    endIndex: Int,
    key: String
) {
    try {
        model.translationRepository
            .fetchTokenCwt(
                model.userSession.authToken(),
                model.languageId,
                startIndex,
                endIndex
            )
    } catch (e: Exception) {
        model.cwtJobs[key]?.cancel(null)

        model.cwtJobs.remove(key)
        if (e is HttpException) {
        }
    }
}
