/*
 * Moves an active dictionary from one list index to another within the currently active language.
 */
package com.torritra.feature.dictionary

internal suspend fun DictionariesManageViewModel.changePosition(fromIndex: Int, toIndex: Int) {
    val languageCode = this.languageStore.activeLanguage()
    this.dictionaryRepository.changePosition(fromIndex, toIndex, languageCode)
}
