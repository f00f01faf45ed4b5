package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

private suspend fun ReaderPageFragment.observeSentenceAudioTooltipRequests() {
    // Every tutorial emission triggers the sentence audio tooltip, whatever value it carries.
    readerViewModel.tutorial.tutorialFlow().collectLatest {
        pageViewModel.showSentenceAudioTooltip()
    }
}
