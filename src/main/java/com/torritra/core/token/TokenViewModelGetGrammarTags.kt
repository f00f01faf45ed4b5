/*
 * Publishes the word's grammar tags for the active language; if the lookup returns null, the
 * previous tags stay.
 */
package com.torritra.core.token

internal suspend fun TokenViewModel.getGrammarTags(word: String) {
    val grammar = grammarRepository.getGrammarTags(profileStore.activeLanguage(), word)
    if (grammar != null) {
        grammarTags.value = grammar.tags
    }
}
