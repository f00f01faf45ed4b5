package com.torritra.core.player

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * Syncs the queue with audio source changes from the repository.
 * Preserves playback state when queue contents change.
 */
internal suspend fun PlayerControllerImpl.collectAudioSources() {
    // collectLatest cancels the previous emission's work, so a newer queue always wins over a
    // reload still in progress.
    playerStatus.tracks.collectLatest { newQueue ->
        withContext(dispatcher) {
            if (newQueue.isNotEmpty()) {
                // Playback continues only when the current item is still in the new queue and the
                // player is already playing.
                val isSameTrack = newQueue.contains(currentQueueItem) && isPlaying()

                // Halt playback unless the current track is still queued and playing
                if (!isSameTrack) {
                    player.playWhenReady = false
                }

                // Clearing before adding keeps the queue from holding old and new entries side by
                // side.
                mediaQueue.clear()
                mediaQueue.addAll(newQueue)

                // Reload the current track from the new queue
                currentQueueItem?.let { track ->
                    loadAndPrepareTrack(track, autoPlay = isSameTrack)
                }

                notifyQueueChanged()
            } else {
                // An empty emission leaves the queue empty with no reload and no queue-changed
                // notification.
                mediaQueue.clear()
                mediaQueue.addAll(newQueue)
            }
        }
    }
}
