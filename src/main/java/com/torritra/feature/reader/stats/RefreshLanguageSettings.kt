/*
 * Asks settings to refresh itself, suspending until that call returns.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.refreshLanguageSettings() {
    settings.refreshSettings()
}
