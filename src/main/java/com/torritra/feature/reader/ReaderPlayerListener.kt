/*
 * Keeps the reader view model's playback state in step with the player. One override stores the
 * reported second in playbackProgress as milliseconds, creating a ListeningProgress when none
 * exists. Another, once its duration argument reaches the stored position while playing, stops
 * playback, clears the progress, sends PlaybackEnded and logs the session. A PAUSED state only
 * clears the playing flag.
 */
package com.torritra.feature.reader

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import ie.b_2
import je.a_2
import kotlinx.coroutines.flow.update
import playback.ListeningProgress

class ReaderPlayerListener(private val fragment: ReaderFragment) : a_2() {
    override fun a(youTubePlayer: b_2, duration: Float) {
        with(fragment.viewModel) {
            val progress = playbackProgress.value
            if (progress != null) {
                val position = progress.position
                // Playback stops once the player reaches the stored position
                if (duration >= position && isPlaying.value) {
                    setPlaying(false)
                    playbackProgress.update { null }
                    events.send(ReaderEvent.PlaybackEnded)
                    analytics.logPlayback(progress.start, position, currentTimeSeconds(), repository.currentLessonId(), 1f, progress.timestamp)
                }
            }
        }
    }

    override fun d(youTubePlayer: b_2, second: Float) {
        with(fragment.viewModel) {
            // For example, 12.5 seconds becomes 12500 ms; toLong drops any fraction of a
            // millisecond.
            val timestamp = (second * 1000).toLong()
            if (playbackProgress.value == null) {
                playbackProgress.update { ListeningProgress(timestamp = timestamp) }
            } else {
                playbackProgress.update { progress -> progress?.copy(timestamp = timestamp) }
            }
        }
    }

    override fun i(youTubePlayer: b_2, state: PlayerConstants.PlayerState) {
        if (state == PlayerConstants.PlayerState.PAUSED) {
            fragment.viewModel.setPlaying(false)
        }
    }
}
