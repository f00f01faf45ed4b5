package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

// Restarts the stats update whenever a new pair of stats maps arrives.
internal fun ReaderViewModel.onStatsPair(pair: Pair<Map<*, *>, Map<*, *>>) {
    // Cancelling the previous job first keeps only one stats update running at a time.
    statsJob?.cancel()
    statsJob = viewModelScope.launch(ioDispatcher) {
        updateLessonStats()
    }
}
