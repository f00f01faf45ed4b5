/*
 * Adds a course to a playlist through the repository, tagged with the account's username.
 */
package com.torritra.feature.playlist

suspend fun PlaylistsViewModel.addCourseToPlaylist(courseId: String, playlistId: Int, languageCode: String, sectionId: Int) {
    val username = account.username
    playlistRepository.addCourse(playlistId, sectionId, username, courseId, languageCode)
}
