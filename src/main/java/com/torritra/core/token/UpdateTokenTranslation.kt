/*
 * Sends a translation for the user's language and the course language.
 */
package com.torritra.core.token

import retrofit2.HttpException

internal suspend fun TokenViewModel.updateTokenTranslation(translation: String) {
    try {
        translationRepository.updateTranslation(
            userSession.languageCode(),
            userSession.courseLanguageCode,
            translation
        )
    } catch (ex: Exception) {
        // Only HTTP failures reach errorEvents, and all other exceptions end here unreported.
        if (ex is HttpException) {
            errorEvents.tryEmit(ex)
        }
    }
}
