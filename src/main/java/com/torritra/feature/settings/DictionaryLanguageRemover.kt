/*
 * Drops one language from the profile's dictionary locales and saves the remaining list.
 */
package com.torritra.feature.settings

class DictionaryLanguageRemover(
    private val viewModel: ReaderSettingsViewModel,
    private val language: String,
) {
    suspend fun run() {
        val current = viewModel.profileState.value.dictionaryLocales.toMutableList()
        if (current.isNotEmpty()) {
            // Only the first match is removed; an empty list skips the save entirely.
            current.remove(language)
            viewModel.userRepository.updateDictionaryLocales(current)
        }
    }
}
