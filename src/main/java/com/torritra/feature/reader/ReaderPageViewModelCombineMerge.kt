package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import cards.CardEntry
import phrase.PhraseData

internal fun ReaderPageViewModel.combineMerge(
    state: PhraseData?,
    shouldUpdate: Boolean,
    cwtMeanings: Map<String, CardEntry>,
    mergedMeanings: Map<String, CardEntry>,
) {
    // Nothing is refreshed while updates are off, even if the page or meanings change.
    if (shouldUpdate) {
        // Launched separately, so overlapping updates can run at once.
        viewModelScope.launch { updateCwts(state, mergedMeanings, cwtMeanings) }
    }
}
