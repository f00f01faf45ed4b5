/*
 * Saves the given language code as the profile's active locale.
 */
package com.torritra.ui

internal suspend fun HomeViewModel.updateActiveLocale(languageCode: String) {
    profileRepository.saveActiveLocale(languageCode)
}
