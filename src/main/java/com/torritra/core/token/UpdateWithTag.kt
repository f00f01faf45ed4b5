/*
 * Toggles a tag on the current token by fetching its tags, then removing the tag if present or
 * inserting it otherwise.
 */
package com.torritra.core.token

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal suspend fun TokenViewModel.updateWithTag(tag: String) {
    // A null tags response does nothing, and both branches launch work and return at once.
    tokenRepository.getTags(
        userSession.languageCode(),
        meaningState.flow.value?.text ?: ""
    )?.let { tagsResponse ->
        if (tagsResponse.tags.contains(tag)) {
            viewModelScope.launch(ioDispatcher) {
                removeTag(tag)
            }
        } else {
            appScope.launch {
                insertTag(tag)
            }
        }
    }
}
