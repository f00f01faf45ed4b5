/*
 * Waits half a second, then stores the given notes for the current term in the token cache.
 */
package com.torritra.core.token

import kotlinx.coroutines.delay

internal suspend fun TokenViewModel.saveNote(notes: String) {
    delay(500L)
    val languageCode = languageCode()
    val state = uiState.value
    val term = state?.term ?: ""
    tokenCacheDao.saveNotes(languageCode, term, notes)
}
