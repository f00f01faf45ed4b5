/*
 * Starts a viewModelScope coroutine that updates the CWTs for the given page data, but only while
 * updates are enabled and page data exists.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.WordItem

internal fun ReaderPageViewModel.combineMerge(
    state: PhraseData?,
    shouldUpdate: Boolean,
    cwtMeanings: Map<String, TokenCwt>,
    mergedMeanings: Map<String, WordItem>,
) {
    if (shouldUpdate && state != null) {
        // Every qualifying call launches its own coroutine, and nothing here cancels an earlier
        // one.
        viewModelScope.launch { updateCwts(state, mergedMeanings, this@combineMerge, cwtMeanings) }
    }
}
