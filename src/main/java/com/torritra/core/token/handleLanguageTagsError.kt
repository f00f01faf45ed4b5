/*
 * Prints every stack trace, but only Retrofit HttpException errors reach the language-tag error
 * flow.
 */
package com.torritra.core.token

import retrofit2.HttpException

internal fun TokenViewModel.handleLanguageTagsError(message: Throwable) {
    message.printStackTrace()
    if (message is HttpException) {
        _languageTagsErrors.tryEmit(message)
    }
}
