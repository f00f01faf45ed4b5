/*
 * Passes each tap-to-page switch value to the reader fragment's UI event handler.
 */
package com.torritra.feature.reader

import events.UiEvent

suspend fun handleTapToPage(fragment: ReaderFragment, isEnabled: Boolean) {
    fragment.eventHandler().onEvent(UiEvent.TapToPageChanged(isEnabled))
}
