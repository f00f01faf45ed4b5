/*
 * Runs page-completion checks each time the lesson word map changes to a non-empty value.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal suspend fun ReaderViewModel.observeCompletedPages() {
    val filteredWords = CompletedPagesWordsFlow(lessonWords)
    filteredWords.collectLatest {
        // Because this is a separate launch, collectLatest does not cancel checks that are already
        // running.
        viewModelScope.launch {
            checkCompletedPages(it)
        }
    }
}
