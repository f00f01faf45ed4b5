/*
 * Copies each reader phrase map into the page view model's phrase state, and repeats the latest
 * map when the page phrase data emits again.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform

suspend fun ReaderPageFragment.collectPhrases() {
    readerViewModel
        .phraseMaps
        .combineTransform(FlowWrapper(pageViewModel().phraseData, 1)) { map, _ -> emit(map) }
        .collectLatest { map ->
            pageViewModel().phraseState.value = map
        }
}
