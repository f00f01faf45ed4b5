package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

// Refreshes the CWTs whenever the page data or meanings change while updates are enabled
internal suspend fun ReaderPageViewModel.collectCombined() {
    // Emits only after all five flows have produced a value; isReady gates the start but its value
    // is unused.
    combine(
        FlowWrapper(phraseData, 1),
        FlowWrapper(shouldUpdate, 1),
        cwtMeanings,
        isReady,
        mergedMeanings,
    ) { page, update, cwts, ready, merged -> combineMerge(page, update, cwts, merged) }
        .collectLatest { combineEmpty() }
}
