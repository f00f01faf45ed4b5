/*
 * Fetches related phrases for a word through the repository, sending HTTP failures to the network
 * error handler.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.token.TokenType
import retrofit2.HttpException

internal suspend fun TokenViewModel.updateRelatedPhrases(
    languageCode: String,
    token: String,
    tokenType: TokenType,
    fragment: String,
    wordId: Int,
) {
    try {
        tokenRepository.fetchRelatedPhrases(
            wordId,
            languageCode,
            token,
            fragment,
        )
    } catch (e: Exception) {
        if (e is HttpException) {
            networkErrorHandler.handle(e)
        }
        // The status is reset only while it is still LOADING, moving it to ERROR and then EMPTY;
        // other statuses are left unchanged.
        if (_loadingRelated.value == DataResource.Status.LOADING) {
            _loadingRelated.value = DataResource.Status.ERROR
            _loadingRelated.value = DataResource.Status.EMPTY
        }
    }
}
