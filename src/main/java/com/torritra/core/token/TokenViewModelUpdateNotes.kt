/*
 * Schedules a save only when a cached card exists and its notes differ; cancelling the pending job
 * first means only the last edit within saveNote's delay is written.
 */
package com.torritra.core.token

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal suspend fun TokenViewModel.updateNotes(notes: String) {
    val state = uiState.value
    val term = state?.term ?: ""
    val backendJsToken = tokenCacheDao.getCard(languageCode(), term)
    if (backendJsToken != null && backendJsToken.notes != notes) {
        saveNotesJob?.cancel()
        saveNotesJob = viewModelScope.launch {
            saveNote(notes)
        }
    }
}
