/*
 * Loads a lesson's downloads once and publishes them through the downloads state.
 */
package com.torritra.feature.playlist

internal suspend fun CollectionPlaylistViewModel.updateLessonDownloadsForStart(lessonId: String) {
    val state = downloadsState
    val downloads = repository.getLessonDownloads(lessonId)
    state.value = downloads
}
