/*
 * Calls the store's local status update for the current language code; any exception is printed
 * and swallowed.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.refreshStatusesOffline() {
    try {
        lessonStatusStore.updateStatusesLocal(settings.getLanguageCode())
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}
