/*
 * Syncs language tags for the current language, printing and swallowing any failure.
 */
package com.torritra.core.token

internal suspend fun TokenViewModel.updateLanguageTags() {
    try {
        repository.syncLanguageTags(languageCode())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
