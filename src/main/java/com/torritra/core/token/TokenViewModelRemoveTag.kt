/*
 * Removes a tag from the selected term's card in the active language.
 */
package com.torritra.core.token

internal suspend fun TokenViewModel.removeTag(tag: String) {
    cardRepository.removeTag(profileStore.activeLanguage(), uiStateToken.token.value?.term() ?: "", tag)
}
