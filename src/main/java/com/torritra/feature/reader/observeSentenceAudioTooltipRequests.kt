/*
 * Each tutorial-flow emission from the tooltips controller asks the page view model to show the
 * sentence audio tooltip.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderPageFragment.observeSentenceAudioTooltipRequests() {
    readerViewModel.tooltipsController.tutorialFlow().collectLatest {
        pageViewModel().showSentenceAudioTooltip()
    }
}
