/*
 * Drives the embedded YouTube player from the view model's video events. A Play event reveals the
 * video views and resets the shared videoRange. When the player is ready, it seeks to the event's
 * start and records the event's start and end as the current range. A Pause event acts on the
 * player through the same ready callback.
 */
package com.torritra.feature.reader

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import video.VideoRange
import com.torritra.core.ui.ViewUtils

suspend fun ReaderFragment.observeVideoEvents(scope: CoroutineScope) {
    viewModel.videoEvents.collectLatest { event ->
        when (event) {
            is TokenDataRepositoryImpl.Play -> {
                ViewUtils.show(binding.videoContainer)
                ViewUtils.show(binding.youtubePlayerView)
                // The range is cleared at once, so it stays null until the player is ready and the
                // callback records the new bounds.
                viewModel.videoRange.update { null }
                binding.youtubePlayerView.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                    override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                        // seekTo takes a Float, so the event's start is converted first.
                        youTubePlayer.seekTo(event.start.toFloat())
                        youTubePlayer.t()
                        val videoRange = viewModel.videoRange
                        // The callback runs later, so the range is checked again here. A null
                        // range gets a new VideoRange, and an existing one is copied with the new
                        // bounds.
                        if (videoRange.value == null) {
                            videoRange.update { VideoRange(event.start, event.end) }
                        } else {
                            videoRange.update { it?.copy(event.start, event.end) }
                        }
                    }
                })
                // Re-register so the listener is attached only once
                binding.youtubePlayerView.removeYouTubePlayerListener(youTubePlayerListener)
                binding.youtubePlayerView.addYouTubePlayerListener(youTubePlayerListener)
            }

            is TokenDataRepositoryImpl.Pause -> {
                // Going through getYouTubePlayerWhenReady defers the call until the player has
                // been initialized.
                binding.youtubePlayerView.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                    override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                        youTubePlayer.b()
                    }
                })
            }
        }
    }
}
