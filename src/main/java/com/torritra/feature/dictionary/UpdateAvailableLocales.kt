/*
 * Refreshes the locale list for the active language through the repository, ignoring any Exception
 * raised.
 */
package com.torritra.feature.dictionary

internal suspend fun DictionariesManageViewModel.updateAvailableLocales() {
    try {
        val languageCode = this.languageStore.activeLanguage()
        this.dictionaryRepository.refreshLocales(languageCode)
    } catch (e: Exception) {
        // Errors are ignored.
    }
}
