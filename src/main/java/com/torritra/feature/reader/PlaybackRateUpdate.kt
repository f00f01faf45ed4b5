/*
 * Passes the requested playback speed straight to the view model's audio player.
 */
package com.torritra.feature.reader

internal suspend fun ReaderPageViewModel.updatePlaybackRate(speed: Float) =
    audioPlayer.setPlaybackRate(speed)
