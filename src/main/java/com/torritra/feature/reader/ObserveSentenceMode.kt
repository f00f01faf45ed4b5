/*
 * Forwards each sentence mode value to tracking, cancelling any earlier call that has not
 * finished.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderViewModel.observeSentenceMode() {
    useSentenceMode.collectLatest {
        trackSentenceMode(it)
    }
}
