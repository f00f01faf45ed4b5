package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform

suspend fun ReaderPageFragment.collectPhrases() {
    readerViewModel()
        .phraseMaps
        .combineTransform(PageUpdateFlow(pageViewModel().pageUpdates, 1)) { map, _ -> emit(map) }
        .collectLatest { map ->
            pageViewModel().phraseState.value = map
        }
}
