/*
 * Maps a vocabulary navigation destination onto the view model's filter and search text, then asks
 * the view model to refresh its words, counts and selection.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.navigation.Destination

import java.util.Locale

internal fun VocabularyFragment.applyContentSelection(destination: Destination) {
    // Destinations of any other kind are ignored.
    if (destination is Destination.Vocabulary) {
        // Matching ignores case, so "SRS" selects SrsDue; an unknown or empty filter falls back to
        // All.
        val selectedContent = when (destination.filter.lowercase(Locale.ROOT)) {
            "srs"     -> VocabularyAdapter.SelectedContent.SrsDue
            "phrases" -> VocabularyAdapter.SelectedContent.Phrases
            else      -> VocabularyAdapter.SelectedContent.All
        }
        viewModel().filter.value = selectedContent
        // A word of the destination is searched for.
        destination.word?.let { viewModel().searchText.value = it.trim() }

        viewModel().refreshWords()
        viewModel().refreshCounts()
        viewModel().refreshSelection()
    }
}
