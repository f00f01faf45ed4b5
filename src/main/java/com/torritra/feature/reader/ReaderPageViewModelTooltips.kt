/*
 * Starts a word-tooltip coroutine for each value that the merged meanings emit.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderPageViewModel.collectTooltips() {
    mergedMeanings.collectLatest { meanings -> launchTooltips() }
}
