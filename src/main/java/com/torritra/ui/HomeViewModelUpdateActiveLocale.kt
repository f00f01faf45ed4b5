package com.torritra.ui

/**
 * Saves the code as given, with no check against the current locale.
 */
private suspend fun HomeViewModel.updateActiveLocale(languageCode: String) {
    profileRepository.saveActiveLocale(languageCode)
}
