/*
 * Updates lesson statuses for the current language code; any exception is printed, not rethrown.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.refreshStatuses() {
    try {
        lessonStatusStore.updateStatuses(settings.getLanguageCode())
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}
