/*
 * Copies whether the player reports speaking into the view model's playing flag.
 */
package com.torritra.feature.edit

import com.torritra.core.player.ImageState

internal class SentenceEditPageViewModelUpdateImageState(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke(state: ImageState) {
        viewModel.isPlaying.value = state.isSpeaking
    }
}
