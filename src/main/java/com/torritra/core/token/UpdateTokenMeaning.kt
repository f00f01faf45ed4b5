/*
 * Saves an edited meaning for the current token in the user's language, sending empty text if no
 * meaning is loaded.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenMeaning

internal suspend fun TokenViewModel.updateTokenMeaning(meaning: TokenMeaning, text: String) {
    tokenRepository.updateTokenMeaning(
        userSession.languageCode(),
        meaningState.flow.value?.text ?: "",
        meaning,
        text
    )
}
