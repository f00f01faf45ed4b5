/*
 * Marks the given dictionary as active for whichever language the language store currently reports
 * as active.
 */
package com.torritra.feature.dictionary

import com.torritra.core.model.language.DictionaryData

internal suspend fun DictionariesManageViewModel.addDictionaryToActive(dictionary: DictionaryData) {
    val languageCode = this.languageStore.activeLanguage()
    this.dictionaryRepository.addToActive(dictionary.id, languageCode)
}
