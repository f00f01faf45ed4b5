package com.torritra.feature.reader

import events.UiEvent

/** The reader's UI events: while tap-to-page is on, a tap near a page's left or right edge turns the page. */
class ReaderUiEventHandler {
    var tapToPage = false
        private set

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.TapToPageChanged -> tapToPage = event.isEnabled
        }
    }
}
