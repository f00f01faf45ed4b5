/*
 * Reloads the sentence whenever the view model's sentence index changes; collectLatest cancels a
 * load still running for an older index.
 */
package com.torritra.feature.edit

import kotlinx.coroutines.flow.collectLatest

internal class SentenceEditPageViewModelObserveSentenceIndex(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun invoke() {
        viewModel.sentenceIndex.collectLatest { index ->
            SentenceEditPageViewModelLoadSentence(viewModel).invoke(index)
        }
    }
}
