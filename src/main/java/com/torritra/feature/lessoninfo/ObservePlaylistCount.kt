/*
 * The tooltip offers removal when the emitted count is above zero, otherwise adding.
 */
package com.torritra.feature.lessoninfo

internal suspend fun LessonInfoFragment.observePlaylistCount() {
    viewModel.playlistCountUpdates.collect {
        binding.tooltip.text = if (it > 0) getString(R.string.remove_playlist) else getString(R.string.add_playlist)
    }
}
