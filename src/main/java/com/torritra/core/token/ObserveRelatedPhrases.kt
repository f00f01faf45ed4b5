/*
 * Shows either the empty message or the phrase list for each related-phrases emission, and hides
 * the loading indicator once a result arrives.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal suspend fun TokenFragment.observeRelatedPhrases() {
    viewModel.relatedPhrases
        .collectLatest { relatedPhrases ->
            relatedPhrases?.let {
                if (it.phrases.isEmpty()) {
                    binding.emptyRelatedPhrases.show()
                    binding.relatedPhrasesList.hide()
                    // The loading indicator is hidden here and in the non-empty branch, once
                    // a list arrives.
                    binding.relatedPhrasesLoading.root.hide()
                } else {
                    binding.emptyRelatedPhrases.hide()
                    binding.relatedPhrasesLoading.root.hide()
                    binding.relatedPhrasesList.show()
                    // Only this branch updates the adapter, so an empty result leaves its earlier
                    // list in the hidden view.
                    relatedPhrasesAdapter.submitList(relatedPhrases.phrases)
                }
            }
        }
}
