package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderPageViewModel.collectFirstTorritra() {
    // Card entries are keyed by normalized word, matching the lookup in showFirstTorritra.
    cardEntries.collectLatest { words -> showFirstTorritra(words) }
}
