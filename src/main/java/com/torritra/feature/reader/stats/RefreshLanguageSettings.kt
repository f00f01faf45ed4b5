package com.torritra.feature.reader.stats

/**
 * Reloads settings so later calls to getLanguageCode see current values.
 */
private suspend fun LessonCompleteViewModel.refreshLanguageSettings() {
    settings.refreshSettings()
}
