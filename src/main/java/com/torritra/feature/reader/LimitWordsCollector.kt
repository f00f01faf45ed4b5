/*
 * Runs LimitWordsHandler for each limitWordsFlow emission; collectLatest cancels any unfinished
 * earlier run.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LimitWordsCollector(fragment: ReaderPageFragment): Unit =
    fragment.pageViewModel().limitWordsFlow.collectLatest { LimitWordsHandler(fragment) }
