package com.torritra.core.token

import com.torritra.core.model.token.TokenMeaning

/**
 * Sends a request to remove tokenMeaning from the currently selected token
 */
internal suspend fun TokenViewModel.removeTokenMeaning(tokenMeaning: TokenMeaning) {
    // With no selected token the removal is still sent, using an empty word.
    val word = selectedToken.value?.word ?: ""
    tokenRepository.removeTokenMeaning(
        languageCode = selectedLanguageRepository.getSelectedLanguage(),
        word = word,
        tokenMeaning = tokenMeaning
    )
}
