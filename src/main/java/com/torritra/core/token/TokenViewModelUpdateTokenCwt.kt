/*
 * Sends the chosen cwt value and meaning position for the current language and lesson to the
 * repository, passing HTTP failures to the error handler.
 */
package com.torritra.core.token

import retrofit2.HttpException

internal suspend fun TokenViewModel.updateTokenCwt(term: String, cwt: Int, meaningPos: Int) {
    try {
        tokenRepository.updateTokenCwt(
            languageCode(),
            args.lessonId,
            cwt,
            meaningPos,
        )
    } catch (e: Exception) {
        if (e is HttpException) {
            networkErrorHandler.handle(e)
        }
    }
}
