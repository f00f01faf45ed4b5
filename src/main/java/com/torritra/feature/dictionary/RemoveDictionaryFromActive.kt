/*
 * Removes the given dictionary, by its id, from the active set of the language the language store
 * currently reports as active.
 */
package com.torritra.feature.dictionary

import com.torritra.core.model.language.DictionaryData

internal suspend fun DictionariesManageViewModel.removeDictionaryFromActive(dictionary: DictionaryData) {
    val dictionaryId = dictionary.id
    val languageCode = this.languageStore.activeLanguage()
    this.dictionaryRepository.removeFromActive(dictionaryId, languageCode)
}
