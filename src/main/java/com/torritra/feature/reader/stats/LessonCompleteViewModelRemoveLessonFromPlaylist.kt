/*
 * Removes a lesson from the named playlist in the active language.
 */
package com.torritra.feature.reader.stats

internal suspend fun LessonCompleteViewModel.removeLessonFromPlaylistInternal(
    playlistTitle: String,
    lessonId: Int
) {
    val languageCode = userPreferences.activeLanguage()
    playlistRepository.removeFromPlaylist(lessonId, languageCode, playlistTitle)
}
