/*
 * Records the latest playback time; a time of zero also clears the playing flag.
 */
package com.torritra.feature.edit

internal class SentenceEditPageViewModelUpdateTimestamp(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke(time: Long) {
        viewModel.audioTimestamp.value = time
        if (time == 0L) viewModel.isPlaying.value = false
    }
}
