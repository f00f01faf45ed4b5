/*
 * Asks the repository to refresh the active dictionaries for the active language, swallowing any
 * Exception it throws.
 */
package com.torritra.feature.dictionary

internal suspend fun DictionariesManageViewModel.updateActiveDictionaries() {
    try {
        val languageCode = this.languageStore.activeLanguage()
        this.dictionaryRepository.refreshActive(languageCode)
    } catch (e: Exception) {
        // Errors are ignored.
    }
}
