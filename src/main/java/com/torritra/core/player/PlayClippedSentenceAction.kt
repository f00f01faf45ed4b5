/*
 * Plays one sentence as a clipped slice of a media source and reports its progress. Invoking it
 * cancels any earlier progress job, then either stops the player when the same item is already
 * playing, or loads and starts the clip. While the clip plays, a coroutine on the controller's
 * scope sends elapsed milliseconds to the progress channel in 100 ms steps. When that flow ends,
 * whether it finished or was cancelled, it hands over to onClippedSentenceComplete.
 */
package com.torritra.core.player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayClippedSentenceAction(
    private val controller: TtsControllerImpl,
    private val mediaSource: MediaSource,
    private val clipStart: Double,
    private val clipEnd: Long,
    private val speed: Float,
    private val mediaItem: MediaItem,
    private val duration: Double?,
    private val text: String,
    private val language: String?,
    private val index: Int,
) {
    suspend operator fun invoke() {
        // Cancelling first keeps only one progress job alive, and the cancelled job's completion
        // handler still runs.
        controller.playbackJob?.cancel()
        val clip =
            ClippingMediaSource(
                mediaSource,
                (clipStart * 1000000).toLong(),
                clipEnd,
            )
        val playbackParameters = PlaybackParameters(speed, 1f)
        with(controller.exoPlayer) {
            setPlaybackParameters(playbackParameters)
            val currentItem = currentTimeline.takeUnless { it.isEmpty }?.getWindow(currentWindowIndex, Timeline.Window())?.mediaItem

            // Asking again for the item that is already playing stops it instead of restarting it,
            // and no progress job is launched.
            if (currentItem == mediaItem && isPlaying) {
                controller.uiStateFlow.update { ImageState(text, false, true, false) }
                pause()
                stop()
                prepare()
            } else {
                pause()
                stop()
                setMediaSource(clip)
                prepare()
                playWhenReady = true
                controller.uiStateFlow.update { ImageState(text, true, true, false) }
                // Number of 100 ms progress ticks until the end of the sentence
                val time = ((this@PlayClippedSentenceAction.duration?.minus(clipStart) ?: 0.0) * 10)
                // With duration 4.5 and clipStart 2.0 the range is 0..25, sent as 0 to 2500 ms; a
                // null duration gives a single tick of 0.
                controller.playbackJob =
                    controller.scope.launch {
                        (0..time.toInt()).asFlow().playClippedSentenceFlow()
                            .onCompletion {
                                onClippedSentenceComplete(
                                    controller = controller,
                                    clipStart = clipStart,
                                    duration = this@PlayClippedSentenceAction.duration,
                                    index = index,
                                    speed = speed,
                                    language = language,
                                )
                            }
                            .collectLatest { sec ->
                                withContext(controller.playbackDispatcher) {
                                    // trySend does not suspend, so a value the channel cannot take
                                    // at once is not delivered.
                                    controller.progressChannel.trySend(sec.toLong() * 100)
                                }
                            }
                    }
            }
        }
    }
}
